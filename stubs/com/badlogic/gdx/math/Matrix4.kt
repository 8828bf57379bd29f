// A stand-in for libGDX's Matrix4: a real 4x4 matrix (column-major) for the batch's projection and
// transform. The engine is not rebuilt.
package com.badlogic.gdx.math

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Matrix4 {
    /** Element (row, column) is at values[column * 4 + row]; it starts as the identity. */
    val values = FloatArray(16)

    init {
        idt()
    }

    fun idt(): Matrix4 {
        values.fill(0f)
        values[0] = 1f
        values[5] = 1f
        values[10] = 1f
        values[15] = 1f
        return this
    }

    fun set(other: Matrix4): Matrix4 {
        other.values.copyInto(values)
        return this
    }

    /** Rotation about the axis (axisX, axisY, axisZ) by degrees. */
    fun setToRotation(axisX: Float, axisY: Float, axisZ: Float, degrees: Float): Matrix4 {
        idt()
        val length = sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ)
        if (length == 0f) return this
        val x = axisX / length
        val y = axisY / length
        val z = axisZ / length
        val radians = Math.toRadians(degrees.toDouble())
        val c = cos(radians).toFloat()
        val s = sin(radians).toFloat()
        val t = 1f - c
        values[0] = c + x * x * t
        values[1] = y * x * t + z * s
        values[2] = z * x * t - y * s
        values[4] = x * y * t - z * s
        values[5] = c + y * y * t
        values[6] = z * y * t + x * s
        values[8] = x * z * t + y * s
        values[9] = y * z * t - x * s
        values[10] = c + z * z * t
        return this
    }

    /** This matrix times a rotation about the axis by degrees. */
    fun rotate(axisX: Float, axisY: Float, axisZ: Float, degrees: Float): Matrix4 =
        multiply(this, Matrix4().setToRotation(axisX, axisY, axisZ, degrees))

    /**
     * The translation is applied after what the matrix already does, so a turned text
     * is turned about its own origin and then moved to (x, y, z), as FlippingText uses it.
     */
    fun translate(x: Float, y: Float, z: Float): Matrix4 = multiply(Matrix4().setToTranslation(x, y, z), this)

    fun setToTranslation(x: Float, y: Float, z: Float): Matrix4 {
        idt()
        values[12] = x
        values[13] = y
        values[14] = z
        return this
    }

    fun setToOrtho(left: Float, right: Float, bottom: Float, top: Float, near: Float, far: Float): Matrix4 {
        idt()
        values[0] = 2f / (right - left)
        values[5] = 2f / (top - bottom)
        values[10] = -2f / (far - near)
        values[12] = -(right + left) / (right - left)
        values[13] = -(top + bottom) / (top - bottom)
        values[14] = -(far + near) / (far - near)
        return this
    }

    /** The x of the point (x, y, 0) under this matrix. */
    fun mapX(x: Float, y: Float): Float = values[0] * x + values[4] * y + values[12]

    /** The y of the point (x, y, 0) under this matrix. */
    fun mapY(x: Float, y: Float): Float = values[1] * x + values[5] * y + values[13]

    /** Sets this matrix to left times right and returns it. */
    private fun multiply(left: Matrix4, right: Matrix4): Matrix4 {
        val l = left.values.copyOf()
        val r = right.values.copyOf()
        for (column in 0 until 4) {
            for (row in 0 until 4) {
                var sum = 0f
                for (k in 0 until 4) sum += l[k * 4 + row] * r[column * 4 + k]
                values[column * 4 + row] = sum
            }
        }
        return this
    }
}
