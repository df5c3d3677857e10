/*
 * Keeps up to maxSize released objects in a fixed array used as a stack: release pushes onto the
 * top, acquire pops the most recent one, and a full pool refuses more. For example, with maxSize
 * 2, releasing a and b fills it, releasing c returns false, and acquire then returns b.
 */
package pool

import androidx.core.util.Pools

open class ObjectPool2(maxSize: Int) : Pools.Pool<Any> {

    private val elements : Array<Any?>
    private var size : Int = 0

    init {
        require(maxSize > 0) {
            "The max pool size must be > 0"
        }
        elements = arrayOfNulls(maxSize)
    }

    override fun acquire(): Any? {
        return if (this.size > 0) {
            val instance = this.elements[--this.size]
            // The freed slot is cleared so the pool keeps no reference to an object it has handed
            // out.
            elements[size] = null
            instance
        } else {
            null
        }
    }

    // Checks by identity whether the instance is already pooled
    private fun containsInstance(instance : Any) : Boolean {
        for (i in 0 until this.size) {
            if (this.elements[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: Any): Boolean {
        // Releasing an object that is already pooled, compared by identity, throws
        // IllegalStateException; the check scans every pooled slot.
        check(!containsInstance(instance)) {
            "Already in the pool!"
        }

        return if (size < elements.size) {
            elements[size++] = instance
            true
        } else {
            false
        }
    }
}
