package media.thirdday_faith_wallpapers_1;

import java.util.Arrays;

public abstract class WindowBuffer<E> {
	/*
	 * Not thread-safe.
	 */
	private int chunkSize, initialCapacity;
	private E[] elements;
	private int[] positions;
	private int windowSize;

	protected WindowBuffer(int chunkSize, int initialCapacity) {
		this.chunkSize = chunkSize;
		this.initialCapacity = initialCapacity;
	}

	protected abstract E createElement();
	protected abstract void recycleElement(E element);
	protected abstract E[] createArray(int size);
	public final E getElement(int position) {
		int capacity = (elements != null) ? elements.length : chunkSize;
		this.setWindow(capacity, windowSize);
		if (elements != null) {
			if (elements.length >= windowSize) {
				if (elements[position] == null) {
					elements[position] = createElement();
				}
				return elements[position];
			} else {
				// When the array is smaller than the window, positions share slots modulo its
				// length, and a slot's old element is recycled when another position takes it
				// over.
				int index = position % elements.length;
				if (elements[index] != null) {
					if (positions == null || positions[index] != position) {
						recycleElement(elements[index]);
					}
				} else {
					elements[index] = createElement();
				}
				if (positions != null) {
					positions[index] = position;
				}
				return elements[index];
			}
		}
		return null;
	}
	/**
	 * Only grows the array, never shrinks it. The first call allocates it, and with or without a
	 * positions table depending on whether the window fits; a later window that outgrows an array
	 * without one adds it.
	 */
	public final void setWindow(int capacity, int windowSize) {
		if (elements != null && capacity > elements.length) {
			// The requested capacity exceeds the current array, so it must be expanded
			capacity = chunkSize * ((capacity / chunkSize) + 1);
			if (positions != null) {
				if (elements == null || elements.length < positions.length) {
					throw new IllegalStateException("positions.length > elements.length");
				}
				E[] newElements = createArray(capacity);
				int[] newPositions = new int[capacity];
				// -1 marks a slot with no position assigned.
				Arrays.fill(newPositions, -1);

				// Move positioned elements and recycle those without a position
				int index;
				for (int i = 0; i < positions.length; i++) {
					index = positions[i];
					if (index != -1) {
						// Positioned elements are re-slotted by position modulo the new capacity,
						// so their slots match the lookup in getElement.
						index %= capacity;
						// Two positions can meet in one new slot; the one displaced is recycled.
						if (newElements[index] != null) {
							recycleElement(newElements[index]);
						}
						newElements[index] = elements[i];
						newPositions[index] = positions[i];
					} else {
						if (elements[i] != null) {
							recycleElement(elements[i]);
						}
					}
				}
				elements = newElements;
				positions = newPositions;
			} else {
				if (elements != null) {
					E[] newElements = createArray(capacity);
					System.arraycopy(elements, 0, newElements, 0, elements.length);
					elements = newElements;
				}
			}
		}
		if (elements == null) {
			int min = Math.max(capacity, initialCapacity);
			// If the window fits in the array, each position has its own slot and no positions
			// table is kept.
			if (windowSize <= min) {
				// The window size is smaller than or equal to the minimum size, so don't use positions
				elements = createArray(Math.max(windowSize, capacity));
				positions = null;
			} else {
				// The window size is larger than the minimum size, so use positions
				capacity = Math.max(capacity, chunkSize);
				elements = createArray(capacity);
				positions = new int[capacity];
				Arrays.fill(positions, -1);
			}
		} else if (positions == null && windowSize > elements.length) {
			// The window outgrew an array kept without positions: each element stays with its
			// own position.
			positions = new int[elements.length];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = (elements[i] != null) ? i : -1;
			}
		}
		this.windowSize = windowSize;
	}
}
