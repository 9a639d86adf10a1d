/*
 * Supplies a Glide module whose one configuration hook stores PREFER_ARGB_8888 as the decode
 * format on the builder it receives.
 */
package media.thirdday_faith_wallpapers_1;

import com.bumptech.glide.f_2;

/*
* Glide specific settings. Configured to prefer ARGB_8888 when decoding
* photos.
*/
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
   @Override
   public final void a(final f_2 builder) {
       builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
   }
}
