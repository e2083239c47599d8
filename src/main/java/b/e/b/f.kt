package b.e.b

import java.util.Arrays

/**
 * Shared empty result, so empty collections never allocate.
 */
object f {
    private val a: Array<Any?> = arrayOfNulls<Any>(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size != 0) {
            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                var result: Array<Any?> = arrayOfNulls<Any>(size)
                var index = 0
                while (true) {
                    val next = index + 1
                    result[index] = iterator.next()
                    // The array is full, but the collection may still hold more elements than its
                    // size reported.
                    if (next >= result.size) {
                        if (!iterator.hasNext()) {
                            return result
                        }
                        // grow by roughly half, capping near Int.MAX_VALUE
                        var newSize = (next * 3 + 1) ushr 1
                        // next * 3 + 1 can overflow and come out no larger than next. Then the
                        // size is capped at 2147483645, and growth fails only when that cap is
                        // already reached. For example, next = 10 gives 15.
                        if (newSize <= next) {
                            if (next >= 2147483645) {
                                throw OutOfMemoryError()
                            }
                            newSize = 2147483645
                        }
                        result = Arrays.copyOf(result, newSize)
                    } else if (!iterator.hasNext()) {
                        // The collection yielded fewer elements than its size, so the result is
                        // trimmed to the count actually read.
                        return Arrays.copyOf(result, next)
                    }
                    index = next
                }
            }
        }
        return a
    }

    @JvmStatic
    fun a(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
        // A null array is rejected even when the collection is empty.
        if (array == null) {
            throw NullPointerException()
        }
        val size = collection.size
        if (size == 0) {
            // Following the Collection.toArray(T[]) contract, a null marks that no elements
            // follow.
            if (array.size > 0) {
                array[0] = null
            }
            return array
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.size > 0) {
                array[0] = null
            }
            return array
        }
        // reuse the given array when it is large enough, else allocate one of the same component type
        @Suppress("UNCHECKED_CAST")
        var result: Array<Any?> = if (size <= array.size) array
            else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        var index = 0
        while (true) {
            val next = index + 1
            result[index] = iterator.next()
            if (next >= result.size) {
                if (!iterator.hasNext()) {
                    return result
                }
                var newSize = (next * 3 + 1) ushr 1
                if (newSize <= next) {
                    if (next >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                    newSize = 2147483645
                }
                result = Arrays.copyOf(result, newSize)
            } else if (!iterator.hasNext()) {
                // Only the caller's own array gets a null terminator. A newly allocated array is
                // trimmed instead.
                if (result === array) {
                    // mark the end of the elements in the caller's array
                    array[next] = null
                    return array
                }
                return Arrays.copyOf(result, next)
            }
            index = next
        }
    }
}
