/*
 * Supplies a Glide module whose one configuration hook stores PREFER_ARGB_8888 as the decode
 * format on the builder it receives.
 */
package media.thirdday_faith_wallpapers_1;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/*
* Glide specific settings. Configured to prefer ARGB_8888 when decoding
* photos.
*/
public class GlideConfiguration implements GlideModule {
   @Override
   public final void applyOptions(final Context context, final GlideBuilder builder) {
       builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
   }

   @Override
   public void registerComponents(Context context, Glide glide) {}
}
