/*
 * Keeps elements in an array arranged as a min-max heap. Even tree depths are MIN levels and odd
 * depths are MAX levels (see levelOf), so peekFirst reads index 0 and peekLast reads the greater
 * child of the root. Inserts go to the tail slot and sift up past parents and then grandparents.
 * Removals move the tail element into the hole, then sift up and down. Both deque ends are served
 * from this one heap, so "first" and "last" follow comparator or natural order, never insertion
 * order. Offer rejects null, so a null result from a peek or poll means the deque is empty.
 */
package app.executor;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

public class PriorityDeque<E> extends AbstractQueue<E>
								implements Deque<E>, Serializable {
		/**
		 * Tree depth parity as computed by levelOf: MIN for even depths, MAX for odd ones.
		 */
		private enum HeapLevel { MIN, MAX };

		private static final int DEFAULT_CAPACITY = 11;
		/**
		 * Growth past this cap is handed to hugeCapacity instead of the normal doubling or
		 * half-step.
		 */
		private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

		private static final long serialVersionUID = -5410497035045299533L;

		/**
		 * Null means elements are compared as Comparable; every sift and child-index helper
		 * branches on this.
		 */
		private final Comparator<? super E> comparator;
		/**
		 * Only slots 0..size-1 hold elements and the slots after them are kept null, which
		 * hasLeftChild and hasRightChild also test. The array is transient because writeObject
		 * streams the live elements itself.
		 */
		private transient Object[] queue = new Object[DEFAULT_CAPACITY];

		private int size = 0;
		/**
		 * Compared by DequeIterator to fail fast; transient, so a deserialized deque starts again
		 * at 0.
		 */
		private transient int modCount = 0;

		public PriorityDeque() {
			this(DEFAULT_CAPACITY, null);
		}

		public PriorityDeque(PriorityDeque<? extends E> c) {
			// Reusing the source's comparator keeps the copied heap layout valid under the same
			// ordering.
			comparator = (Comparator<? super E>) c.getComparator();
			initFrom(c);
		}

		public PriorityDeque(SortedSet<? extends E> c) {
			comparator = (Comparator<? super E>) c.comparator();
			// Each element goes through add and offer and is sifted on its own, so only the set's
			// comparator carries over, not its layout.
			addAll(c);
		}

		public PriorityDeque(Collection<? extends E> c) {
			// With no SortedSet or PriorityDeque source, natural ordering is used, and a
			// non-Comparable element throws ClassCastException once a second element triggers a
			// sift.
			if (c instanceof SortedSet<?>) {
				SortedSet<? extends E> sset = (SortedSet<? extends E>) c;
				comparator = (Comparator<? super E>) sset.comparator();
				addAll(c);
			} else if (c instanceof PriorityDeque<?>) {
				PriorityDeque<? extends E> pdeque = (PriorityDeque<? extends E>) c;
				comparator = (Comparator<? super E>) pdeque.getComparator();
				initFrom(pdeque);
			} else {
				comparator = null;
				addAll(c);
			}
		}

		public PriorityDeque(int initialCapacity) {
			this(initialCapacity, null);
		}

		public PriorityDeque(int initialCapacity, Comparator<? super E> comparator) {
			// Rejecting values below 1 means an array built here has room for the first offer
			// without growing.
			if (initialCapacity < 1) throw new IllegalArgumentException();
			queue = new Object[initialCapacity];
			this.comparator = comparator;
		}

		@Override
		public void addFirst(E e) {
			// The heap places elements by priority alone, so both ends insert identically.
			add(e);
		}

		@Override
		public void addLast(E e) {
			add(e);
		}

		@Override
		public void clear() {
			modCount++;
			// Nulls only the used slots so their references are dropped; the array's capacity is
			// kept.
			for (int i = 0; i < size; i++) queue[i] = null;
			size = 0;
		}

		@Override
		public boolean contains(Object o) {
			return indexOf(o, queue, size) != -1;
		}

		@Override
		public Iterator<E> descendingIterator() {
			return new DequeIterator(true);
		}

		@Override
		public E getFirst() {
			E x = peekFirst();
			// Null can only mean empty, because offer never stores null.
			if (x == null) throw new NoSuchElementException();
			return x;
		}

		@Override
		public E getLast() {
			E x = peekLast();
			if (x == null) throw new NoSuchElementException();
			return x;
		}

		@Override
		public Iterator<E> iterator() {
			return new DequeIterator(false);
		}

		@Override
		public boolean offer(E e) {
			modCount++;

			if (e == null) throw new NullPointerException();
			int i = size;
			// Grows only when the array is full; with capacity 11 and size 11, grow(12) enlarges
			// the array to 24.
			if (i >= queue.length) grow(i + 1);
			// The first element goes straight to the root and needs no sifting; later ones start
			// at tail slot i and sift up.
			if ((size = i + 1) == 1) {
				queue[0] = e;
			} else {
				queue[i] = e;
				if (comparator == null)
					siftUp(queue, size, i);
				else
					siftUpComparator(queue, size, i, comparator);
			}
			return true;
		}

		@Override
		public boolean offerFirst(E e) {
			return offer(e);
		}

		@Override
		public boolean offerLast(E e) {
			return offer(e);
		}

		@Override
		public E peek() {
			return peekFirst();
		}

		@Override
		public E peekFirst() {
			return size > 0 ? (E) queue[0] : null;
		}

		@Override
		public E peekLast() {
			if (size > 0) {
				// The largest element is whichever root child compares greater, with ties going to
				// the right child. With a single element, maxChildIndex returns -1 and the root
				// itself is returned.
				int i = maxChildIndex(queue, size, 0, comparator);
				return (i > 0) ? (E) queue[i] : (E) queue[0];
			} else {
				return null;
			}
		}

		@Override
		public E poll() {
			return pollFirst();
		}

		@Override
		public E pollFirst() {
			modCount++;
			return (size > 0) ? removeAt(0) : null;
		}

		@Override
		public E pollLast() {
			modCount++;
			// On an empty deque this is -1 and nothing is removed, so null comes back.
			int i = maxChildIndex(queue, size, 0, comparator);
			// With one element the root is both smallest and largest, so index 0 is removed.
			return (size > 0) ? removeAt((i > 0) ? i : 0) : null;
		}

		@Override
		public E pop() {
			// Stack operations always throw, since elements are placed by priority and never by
			// insertion order.
			throw new UnsupportedOperationException("Cannot use a priority deque as a stack");
		}

		@Override
		public void push(E e) {
			throw new UnsupportedOperationException("Cannot use a priority deque as a stack");
		}

		@Override
		public E remove() {
			E x = poll();
			if (x == null) throw new NoSuchElementException();
			return x;
		}

		@Override
		public E removeFirst() {
			E x = pollFirst();
			if (x == null) throw new NoSuchElementException();
			return x;
		}

		@Override
		public boolean removeFirstOccurrence(Object o) {
			int i = -1;
			for (int j = 0; j < size; j++) {
				// Scans from index 0 in heap layout order, not priority order. By the equals
				// contract, a null o matches nothing.
				if (queue[j].equals(o)) {
					i = j;
					break;
				}
			}
			boolean found = i >= 0;
			if (found) {
				modCount++;
				removeAt(i);
			}
			return found;
		}

		@Override
		public E removeLast() {
			E x = pollLast();
			if (x == null) throw new NoSuchElementException();
			return x;
		}

		@Override
		public boolean removeLastOccurrence(Object o) {
			int i = -1;
			// Same scan from the high end of the array, so "last" means the highest index, not the
			// largest element.
			for (int j = size - 1; j >= 0; j--) {
				if (queue[j].equals(o)) {
					i = j;
					break;
				}
			}
			boolean found = i >= 0;
			if (found) {
				modCount++;
				removeAt(i);
			}
			return found;
		}

		@Override
		public int size() {
			return size;
		}

		@Override
		public Object[] toArray() {
			// Elements come out in heap layout order. Offering 1, 5, 9, 2 yields [1, 5, 9, 2]: 2
			// sits at index 3 on a MIN level, not above its parent 5 or its grandparent 1.
			return Arrays.copyOf(queue, size);
		}

		public Comparator<? super E> getComparator() {
			return comparator;
		}


		@Override
		public <T> T[] toArray(T[] a) {
			final int n = size;
			// A too-small array is replaced by a new one of the same runtime type. Otherwise the
			// elements are copied in and, if room remains, the slot after them is set to null.
			if (a.length < n)
				return (T[]) Arrays.copyOf(queue, size, a.getClass());
			System.arraycopy(queue, 0, a, 0, n);
			if (a.length > n) a[n] = null;
			return a;
		}

		/**
		 * Walks the backing array by index, forward or backward, so elements come in heap layout
		 * order rather than priority order.
		 */
		private final class DequeIterator implements Iterator<E> {
      private boolean descending = false;
			private DequeIterator(boolean descending) {
        this.descending = descending;
        // Field initializers run before this body, so the initial cursor of 0 is overwritten here
        // for a descending walk.
        if (descending) cursor = size - 1;
      }

			private int cursor = 0;
			private int lastRet = -1;
			/**
			 * Captured at creation; next and remove throw once the deque's modCount changes
			 * without this iterator's remove.
			 */
			private int expectedModCount = modCount;

			private E nextAscending() {
				if (cursor >= size) throw new NoSuchElementException();
				// lastRet records the slot just returned for remove, which resets it to -1, so a
				// second remove without next throws IllegalStateException.
				return (E) queue[lastRet = cursor++];
			}

			private E nextDescending() {
				if (cursor < 0) throw new NoSuchElementException();
				return (E) queue[lastRet = cursor--];
			}

			@Override
			public boolean hasNext() {
				return (!descending && cursor < size) || (descending && cursor >= 0);
			}

			@Override
			public E next() {
				if (expectedModCount != modCount)
					throw new ConcurrentModificationException();
				if (!descending) return nextAscending();
				else if (descending) return nextDescending();
				throw new NoSuchElementException();
			}

			@Override
			public void remove() {
				if (expectedModCount != modCount)
					throw new ConcurrentModificationException();
				int i = lastRet;
				if (i == -1) throw new IllegalStateException();
				// Removing moves the last element into slot i and sifts it; cursor is stepped
				// back whenever slot i is still filled, so that its element is visited as well.
				boolean removed = removeForIterator(i, descending);
				lastRet = -1;
				if (removed) cursor--;
				expectedModCount = modCount;
			}
		}

		@Override
		public boolean remove(Object o) {
			// indexOf returns -1 for null, so remove(null) returns false rather than throwing.
			int i = indexOf(o, queue, size);
			if (i == -1) return false;
			modCount++;
			removeAt(i);
			return true;
		}

		private void grow(int minCapacity) {
			// Below 64 the new length is 2*old+2, so 11 becomes 24 and 0 becomes 2. From 64 on it
			// grows by half, so 64 becomes 96. minCapacity only matters in the oversized branch.
			int oldCapacity = queue.length;
			/* Double size if small; else grow by 50% */
			int newCapacity = oldCapacity + ((oldCapacity < 64) ?
																				(oldCapacity + 2) :
																				(oldCapacity >> 1));
			// overflow-conscious code
			if (newCapacity - MAX_ARRAY_SIZE > 0)
				newCapacity = hugeCapacity(minCapacity);
			queue = Arrays.copyOf(queue, newCapacity);
		}

		/**
		 * A negative minCapacity means size+1 wrapped past Integer.MAX_VALUE and fails with
		 * OutOfMemoryError. Otherwise the result is MAX_ARRAY_SIZE, or Integer.MAX_VALUE when more
		 * than that is asked for.
		 */
		private static int hugeCapacity(int minCapacity) {
			if (minCapacity < 0) // overflow
				throw new OutOfMemoryError();
			return (minCapacity > MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
		}

		/**
		 * Linear scan in array order using o.equals; a null o is never found.
		 */
		private static int indexOf(Object o, Object[] queue, int size) {
			if (o != null) {
				for (int i = 0; i < size; i++) {
					if (o.equals(queue[i])) {
						return i;
					}
				}
			}
			return -1;
		}

		/**
		 * Returns -1 when k has no children, and the only child's index when one slot is empty.
		 * When both exist, the left child is chosen only on a strictly positive comparison, so
		 * equal values pick the right child.
		 */
		private static <T> int maxChildIndex(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			Object[][] children = children(queue, size, k);
			if (children[0][0] == null && children[0][1] == null) {
				return -1;
			} else if (children[0][0] == null) {
				return (Integer) children[1][1];
			} else if (children[0][1] == null) {
				return (Integer) children[1][0];
			} else if (comparator == null) {
				if (((Comparable<T>) children[0][0]).compareTo((T) children[0][1]) > 0)
					return (Integer) children[1][0];
				else
					return (Integer) children[1][1];
			} else {
				if (comparator.compare((T) children[0][0], (T) children[0][1]) > 0)
					return (Integer) children[1][0];
				else
					return (Integer) children[1][1];
			}
		}

		/**
		 * Skips absent grandchildren. A later slot replaces the current maximum only when strictly
		 * greater, so ties keep the earliest slot. Returns -1 when k has no grandchildren.
		 */
		private static <T> int maxGrandchildIndex(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			Object[][] children = grandchildren(queue, size, k);
			Object max = children[0][0];
			Object maxIdx = children[1][0];
			for (int i = 1; i < children[0].length; i++) {
				if (max == null) { max = children[0][i]; maxIdx = children[1][i]; }
				else if (children[0][i] == null) continue;
				else if (comparator == null) {
					if (((Comparable<T>) max).compareTo((T) children[0][i]) < 0) { max = children[0][i]; maxIdx = children[1][i]; }
				} else {
					if (comparator.compare((T) max, (T) children[0][i]) < 0) { max = children[0][i]; maxIdx = children[1][i]; }
				}
			}
			return (maxIdx != null) ? (Integer) maxIdx : -1;
		}

		/**
		 * Mirror of maxChildIndex, except that a comparison of 0 or less picks the left child, so
		 * ties go left.
		 */
		private static <T> int minChildIndex(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			Object[][] children = children(queue, size, k);
			if (children[0][0] == null && children[0][1] == null) {
				return -1;
			} else if (children[0][0] == null) {
				return (Integer) children[1][1];
			} else if (children[0][1] == null) {
				return (Integer) children[1][0];
			} else if (comparator == null) {
				if (((Comparable<T>) children[0][0]).compareTo((T) children[0][1]) < 1)
					return (Integer) children[1][0];
				else
					return (Integer) children[1][1];
			} else {
				if (comparator.compare((T) children[0][0], (T) children[0][1]) < 1)
					return (Integer) children[1][0];
				else
					return (Integer) children[1][1];
			}
		}

		/**
		 * Mirror of maxGrandchildIndex for the smallest value; ties again keep the earliest slot.
		 */
		private static <T> int minGrandchildIndex(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			Object[][] children = grandchildren(queue, size, k);
			Object min = children[0][0];
			Object minIdx = children[1][0];
			for (int i = 1; i < children[0].length; i++) {
				if (min == null) { min = children[0][i]; minIdx = children[1][i]; }
				else if (children[0][i] == null) continue;
				else if (comparator == null) {
					if (((Comparable<T>) min).compareTo((T) children[0][i]) > 0) { min = children[0][i]; minIdx = children[1][i]; }
				} else {
					if (comparator.compare((T) min, (T) children[0][i]) > 0) { min = children[0][i]; minIdx = children[1][i]; }
				}
			}
			return (minIdx != null) ? (Integer) minIdx : -1;
		}

		private void initFrom(PriorityDeque<? extends E> src) {
			// Only an exact PriorityDeque has its array taken as is, since its layout is already a
			// heap under the shared comparator; subclasses are re-inserted through addAll. The
			// taken array is exactly size long, so the next offer grows it.
			if (src.getClass() == PriorityDeque.class) {
				queue = src.toArray();
				size = src.size();
			} else {
				addAll(src);
			}
		}

		private static boolean hasLeftChild(Object[] queue, int size, int k) {
			int idx = leftChild(k);
			// Both the size bound and the null test exclude slots past the live elements; removeAt
			// nulls the old tail and lowers size before it sifts.
			return idx < size && queue[idx] != null;
		}

		private static boolean hasRightChild(Object[] queue, int size, int k){
			int idx = rightChild(k);
			return idx < size && queue[idx] != null;
		}

		private E removeAt(int i) {
			// Throws instead of returning null for an index outside the stored elements.
			if (i < 0 || i >= size) throw new IllegalArgumentException();
			int s = size;
			if (s <= 0) return null;
			Object[] es = queue;
			E result = (E) es[i];
			if (--s > 0) {
				// The last element fills the hole and is then sifted up and then down from i,
				// after size is reduced, so the helpers do not see the stale tail slot.
				es[i] = es[s];
				es[s] = null;
        size = s;
        // When the removed slot was the tail itself (i equals s), nothing moved in, so there is no
        // sift up; siftDown then finds no children at index s and returns at once.
        if (i < s) {
          if (comparator == null) siftUp(es, s, i);
          else siftUpComparator(es, s, i, comparator);
        }
        // Runs after any sift up and works on whatever now occupies slot i, which may be the
        // parent value swapped down into it.
        siftDown(es, s, i, comparator);
      } else {
        es[i] = null;
        size = s;
      }
			return result;
		}

		/**
		 * removeFirst carries the iterator's descending flag. The descending path only calls
		 * removeAt and returns false, leaving modCount untouched. The ascending path bumps
		 * modCount and returns true while i is still inside the shrunken deque: removing slot 2 of
		 * 5 returns true, removing slot 4 of 5 returns false.
		 */
		private boolean removeForIterator(int i, boolean removeFirst) {
			if (removeFirst && i >= 0) {
				removeAt(i);
			} else if (!removeFirst && i < size) {
				// The tail element lands at i or lets an element from below i rise into it; an
				// ascending iterator has not yet visited either of them.
				modCount++;
        removeAt(i);
        if (i < size)
          return true;
			}
			return false;

		}

		private static void swap(Object[] queue, int size, int k1, int k2) {
			// Indices are checked against the live size, not the array length.
			if (k1 < 0 || k1 >= size || k2 < 0 || k2 >= size)
				throw new IllegalArgumentException();
			Object temp = queue[k1];
			queue[k1] = queue[k2];
			queue[k2] = temp;
		}

		/**
		 * Finds k's depth by summing level sizes 1, 2, 4, ... until the total exceeds k. k=0 stops
		 * at i=0 (MIN), k=1 or 2 at i=1 (MAX), and k=3 to 6 at i=2 (MIN).
		 */
		private static HeapLevel levelOf(int size, int k) {
			int sum = 0;
			int i = 0;
			for (i = 0; i < size; i++){
				sum += Math.pow(2, i);
				if ((k - sum) < 0) break;
			}
			return (i % 2 == 0) ? HeapLevel.MIN : HeapLevel.MAX;
		}

		/**
		 * Chooses the variant by k's level and by whether a comparator is set; removeAt calls it
		 * with the already reduced size.
		 */
		private static <T> void siftDown(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			if (HeapLevel.MIN.equals(levelOf(size, k))) {
				if (comparator == null)
					siftDownMin(queue, size, k);
				else
					siftDownMinComparator(queue, size, k, comparator);
			} else {
				if (comparator == null)
					siftDownMax(queue, size, k);
				else
					siftDownMaxComparator(queue, size, k, comparator);
			}
		}

		/**
		 * Each pass looks at k's largest child and largest grandchild. A grandchild greater than
		 * queue[k] is swapped up, and the value pushed down is swapped with its new parent when
		 * not greater than it. A child greater than queue[k] is then swapped in as well. k moves
		 * to the grandchild slot whether or not a swap happened, and the loop ends at -1 or at a
		 * childless slot.
		 */
		private static <T> void siftDownMax(Object[] queue, int size, int k) {
			while(k >= 0 && (hasLeftChild(queue, size, k) || hasRightChild(queue, size, k))) {
				int maxGrandchildIdx = maxGrandchildIndex(queue, size, k, null);
				int maxChildIdx = maxChildIndex(queue, size, k, null);
				// if our grandchild is bigger than the current element, swap
				if (maxGrandchildIdx > 0 && ((Comparable<T>) queue[maxGrandchildIdx]).compareTo( (T) queue[k]) > 0) {
					swap(queue, size, k, maxGrandchildIdx);
					int parent = parent(maxGrandchildIdx);
					if (((Comparable<T>) queue[maxGrandchildIdx]).compareTo( (T) queue[parent]) < 1) {
						swap(queue, size, maxGrandchildIdx, parent);
					}
				}
				if (maxChildIdx > 0 && ((Comparable<T>) queue[maxChildIdx]).compareTo( (T) queue[k]) > 0) {
					swap(queue, size, k, maxChildIdx);
				}

				k = maxGrandchildIdx;
			}
		}

		/**
		 * Same steps as siftDownMax, with the comparator in place of Comparable.
		 */
		private static <T> void siftDownMaxComparator(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			while(k >= 0 && (hasLeftChild(queue, size, k) || hasRightChild(queue, size, k))) {
				int maxGrandchildIdx = maxGrandchildIndex(queue, size, k, comparator);
				int maxChildIdx = maxChildIndex(queue, size, k, comparator);
				// if our grandchild is bigger than the current element, swap
				if (maxGrandchildIdx > 0 && comparator.compare((T) queue[maxGrandchildIdx], (T) queue[k]) > 0) {
					swap(queue, size, k, maxGrandchildIdx);
					int parent = parent(maxGrandchildIdx);
					if (comparator.compare((T) queue[maxGrandchildIdx], (T) queue[parent]) < 1) {
						swap(queue, size, maxGrandchildIdx, parent);
					}
				}
				if (maxChildIdx > 0 && comparator.compare((T) queue[maxChildIdx], (T) queue[k]) > 0) {
					swap(queue, size, k, maxChildIdx);
				}

				k = maxGrandchildIdx;
			}
		}

		/**
		 * Mirror of siftDownMax for MIN levels. The smallest grandchild, then the smallest child,
		 * replaces queue[k] when not greater than it, so ties swap too. A value pushed down to a
		 * grandchild slot is swapped with its parent when greater.
		 */
		private static <T> void siftDownMin(Object[] queue, int size, int k) {
			while(k >= 0 && (hasLeftChild(queue, size, k) || hasRightChild(queue, size, k))) {
				int minGrandchildIdx = minGrandchildIndex(queue, size, k, null);
				int minChildIdx = minChildIndex(queue, size, k, null);
				// if our grandchild is not bigger than the current element, swap
				if (minGrandchildIdx > 0 && ((Comparable<T>) queue[minGrandchildIdx]).compareTo( (T) queue[k]) < 1) {
					swap(queue, size, k, minGrandchildIdx);
					int parent = parent(minGrandchildIdx);
					if (((Comparable<T>) queue[minGrandchildIdx]).compareTo( (T) queue[parent]) > 0) {
						swap(queue, size, minGrandchildIdx, parent);
					}
				}
				if (minChildIdx > 0 && ((Comparable<T>) queue[minChildIdx]).compareTo( (T) queue[k]) < 1) {
					swap(queue, size, k, minChildIdx);
				}

				k = minGrandchildIdx;
			}
		}

		/**
		 * Same steps as siftDownMin, through the comparator.
		 */
		private static <T> void siftDownMinComparator(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			while(k >= 0 && (hasLeftChild(queue, size, k) || hasRightChild(queue, size, k))) {
				int minGrandchildIdx = minGrandchildIndex(queue, size, k, comparator);
				int minChildIdx = minChildIndex(queue, size, k, comparator);
				// if our grandchild is not bigger than the current element, swap
				if (minGrandchildIdx > 0 && comparator.compare((T) queue[minGrandchildIdx], (T) queue[k]) < 1) {
					swap(queue, size, k, minGrandchildIdx);
					int parent = parent(minGrandchildIdx);
					if (comparator.compare((T) queue[minGrandchildIdx], (T) queue[parent]) > 0) {
						swap(queue, size, minGrandchildIdx, parent);
					}
				}
				if (minChildIdx > 0 && comparator.compare((T) queue[minChildIdx], (T) queue[k]) < 1) {
					swap(queue, size, k, minChildIdx);
				}

				k = minGrandchildIdx;
			}
		}

		/**
		 * The parent lies on the opposite level, so it is compared first. On a MIN level, a value
		 * greater than the parent swaps into it and then climbs MAX grandparents; otherwise it
		 * climbs MIN grandparents. Offering 1, 5, 9 then 0 puts 0 at index 3, which is not above
		 * parent 5, so siftUpMin swaps it with 1 at index 0.
		 */
		private static <T> void siftUp(Object[] queue, int size, int k) {
			int parent = parent(k);
			if (HeapLevel.MIN.equals(levelOf(size, k))) {
				if (k > 0 && ((Comparable<T>) queue[k]).compareTo((T) queue[parent]) > 0) {
					swap(queue, size, k, parent);
					siftUpMax(queue, size, parent);
				} else {
					siftUpMin(queue, size, k);
				}
			} else {
				// On a MAX level, a value equal to its parent also moves down to the MIN side,
				// because only a comparison of 1 or more keeps it here.
				if (k > 0 && ((Comparable<T>) queue[k]).compareTo((T) queue[parent]) < 1) {
					swap(queue, size, k, parent);
					siftUpMin(queue, size, parent);
				} else {
					siftUpMax(queue, size, k);
				}
			}
		}

		/**
		 * Comparator form of siftUp, with the same tie handling.
		 */
		private static <T> void siftUpComparator(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			int parent = parent(k);
			if (HeapLevel.MIN.equals(levelOf(size, k))) {
				if (k > 0 && comparator.compare((T) queue[k], (T) queue[parent]) > 0) {
					swap(queue, size, k, parent);
					siftUpMaxComparator(queue, size, parent, comparator);
				} else {
					siftUpMinComparator(queue, size, k, comparator);
				}
			} else {
				if (k > 0 && comparator.compare((T) queue[k], (T) queue[parent]) < 1) {
					swap(queue, size, k, parent);
					siftUpMinComparator(queue, size, parent, comparator);
				} else {
					siftUpMaxComparator(queue, size, k, comparator);
				}
			}
		}

		/**
		 * Climbs two levels per step, since grandparents share k's level. It stops near the root,
		 * because parent of 0 and of -1 is -1.
		 */
		private static <T> void siftUpMax(Object[] queue, int size, int k) {
			int grandparent = parent(parent(k));
			while (grandparent >= 0 && ((Comparable<T>) queue[k]).compareTo( (T) queue[grandparent]) > 0) {
				swap(queue, size, k, grandparent);

				k = grandparent;
				grandparent = parent(parent(k));
			}
		}

		/**
		 * Comparator form of siftUpMax.
		 */
		private static <T> void siftUpMaxComparator(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			int grandparent = parent(parent(k));
			while (grandparent >= 0 && comparator.compare((T) queue[k], (T) queue[grandparent]) > 0) {
				swap(queue, size, k, grandparent);

				k = grandparent;
				grandparent = parent(parent(k));
			}
		}

		/**
		 * Moves smaller values up past grandparents; compareTo below 1 means equal values also
		 * swap upward.
		 */
		private static <T> void siftUpMin(Object[] queue, int size, int k) {
			int grandparent = parent(parent(k));
			while (grandparent >= 0 && ((Comparable<T>) queue[k]).compareTo( (T) queue[grandparent]) < 1) {
				swap(queue, size, k, grandparent);

				k = grandparent;
				grandparent = parent(parent(k));
			}
		}

		/**
		 * Comparator form of siftUpMin.
		 */
		private static <T> void siftUpMinComparator(Object[] queue, int size, int k, Comparator<? super T> comparator) {
			int grandparent = parent(parent(k));
			while (grandparent >= 0 && comparator.compare((T) queue[k], (T) queue[grandparent]) < 1) {
				swap(queue, size, k, grandparent);

				k = grandparent;
				grandparent = parent(parent(k));
			}
		}

		private void readObject(java.io.ObjectInputStream s)
				throws java.io.IOException, ClassNotFoundException {
			s.defaultReadObject();
			s.readInt(); //doesnt matter
			// Sized exactly to size and filled in the written order, so the heap layout comes back
			// without sifting. An empty deque gets a length-0 array, which grow expands to 2 on
			// the first offer.
			queue = new Object[size];
			for (int i = 0; i < size; i++) queue[i] = s.readObject();
		}

		private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException {
			// Writes size and the comparator, so a non-null comparator must itself be Serializable
			// or writing fails with NotSerializableException.
			s.defaultWriteObject();
			// Writes a length hint of at least 2, which readObject reads and discards; the
			// elements follow in array order.
			s.writeInt(Math.max(2, size + 1));
			for (int i = 0; i < size; i++) s.writeObject(queue[i]);
		}

		private static int parent(int k) {
			// Indices 5 and 6 both map to 2; the root's -1 tells callers there is no parent.
			return (k > 0) ? (Integer) ((k - 1) / 2) : -1;
		}

		/**
		 * Children of k sit at 2k+1 and 2k+2, so index 1 has children 3 and 4.
		 */
		private static int leftChild(int k){
			return (Integer) (2 * k + 1);
		}

		private static int rightChild(int k) {
			return (Integer) ((k + 1) * 2);
		}

		private static Object[][] grandchildren(Object[] queue, int size, int k) {
			// Row 0 holds values and row 1 their boxed indices, in slot order left-left,
			// left-right, right-left, right-right; absent grandchildren stay null in both rows.
			Object[][] children = new Object[2][4];
			int left = leftChild(k);
			int right = rightChild(k);
			int leftLeft = leftChild(left);
			int leftRight = rightChild(left);
			int rightLeft = leftChild(right);
			int rightRight = rightChild(right);
			if (hasLeftChild(queue, size, k)) {
				if (hasLeftChild(queue, size, left)) {
					children[0][0] = queue[leftLeft];
					children[1][0] = leftLeft;
				}
				if (hasRightChild(queue, size, left)) {
					children[0][1] = queue[leftRight];
					children[1][1] = leftRight;
				}
			}
			if (hasRightChild(queue, size, k)) {
				if (hasLeftChild(queue, size, right)) {
					children[0][2] = queue[rightLeft];
					children[1][2] = rightLeft;
				}
				if (hasRightChild(queue, size, right)) {
					children[0][3] = queue[rightRight];
					children[1][3] = rightRight;
				}
			}
			return children;
		}

		private static Object[][] children(Object[] queue, int size, int k) {
			// Same two-row layout with left and right slots; callers detect an absent child by its
			// null value.
			Object[][] children = new Object[2][2];
			int left = leftChild(k);
			int right = rightChild(k);
			if (hasLeftChild(queue, size, k)) {
				children[0][0] = queue[left];
				children[1][0] = left;
			}
			if (hasRightChild(queue, size, k)) {
				children[0][1] = queue[right];
				children[1][1] = right;
			}
			return children;
		}
	}
