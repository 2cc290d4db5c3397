/*
 * Stand-in for VTM's org.oscim.renderer.GLMatrix (package org.mapsforge:vtm). The served class keeps its
 * 4x4 matrix in native memory through the vtm-jni library, which the JVM here cannot load (x86 or Arm).
 * This plain Java version keeps the same members and does the same matrix maths on a float[16] in
 * OpenGL's column-major order, so the map's viewport (projection, unprojection, bounding box) works.
 */
package org.oscim.renderer;

import org.oscim.backend.GLAdapter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLMatrix {

    private static final String INVALID_INPUT = "Bad Array!";

    private final float[] m = new float[16];
    private final float[] tmp = new float[16];
    private final FloatBuffer buffer;

    public GLMatrix() {
        buffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        setIdentity();
    }

    /** Sets the matrix from 16 values, column-major. */
    public void set(float[] mat) {
        if (mat == null || mat.length != 16) {
            throw new IllegalArgumentException(INVALID_INPUT);
        }
        System.arraycopy(mat, 0, m, 0, 16);
    }

    /** Writes the 16 values, column-major, into mat. */
    public void get(float[] mat) {
        if (mat == null || mat.length != 16) {
            throw new IllegalArgumentException(INVALID_INPUT);
        }
        System.arraycopy(m, 0, mat, 0, 16);
    }

    public void copy(GLMatrix mat) {
        System.arraycopy(mat.m, 0, m, 0, 16);
    }

    /** Projects the point vec[0..2] (w = 1) and divides by w, in place. */
    public void prj(float[] vec) {
        if (vec == null || vec.length < 3) {
            throw new IllegalArgumentException(INVALID_INPUT);
        }
        project3(vec, 0, vec, 0);
    }

    /** Projects cnt points (x, y, z) from offset on, in place. */
    public void prj3D(float[] vec, int offset, int cnt) {
        if (vec == null || offset < 0 || (offset + cnt * 3) > vec.length) {
            throw new IllegalArgumentException(INVALID_INPUT);
        }
        for (int i = 0; i < cnt; i++) {
            project3(vec, offset + i * 3, vec, offset + i * 3);
        }
    }

    /** Projects cnt points (x, y) with z = 0 from offset on, in place. */
    public void prj2D(float[] vec, int offset, int cnt) {
        if (vec == null || offset < 0 || (offset + cnt * 2) > vec.length) {
            throw new IllegalArgumentException(INVALID_INPUT);
        }
        for (int i = 0; i < cnt; i++) {
            project2(vec, offset + i * 2, vec, offset + i * 2);
        }
    }

    /** Projects cnt points (x, y) with z = 0 from src into dst. */
    public void prj2D(float[] src, int src_offset, float[] dst, int dst_offset, int cnt) {
        if (src == null || src_offset < 0 || (src_offset + cnt * 2) > src.length
                || dst == null || dst_offset < 0 || (dst_offset + cnt * 2) > dst.length) {
            throw new IllegalArgumentException(INVALID_INPUT);
        }
        for (int i = 0; i < cnt; i++) {
            project2(src, src_offset + i * 2, dst, dst_offset + i * 2);
        }
    }

    private void project3(float[] src, int s, float[] dst, int d) {
        float x = src[s], y = src[s + 1], z = src[s + 2];
        float w = m[3] * x + m[7] * y + m[11] * z + m[15];
        float rx = m[0] * x + m[4] * y + m[8] * z + m[12];
        float ry = m[1] * x + m[5] * y + m[9] * z + m[13];
        float rz = m[2] * x + m[6] * y + m[10] * z + m[14];
        dst[d] = rx / w;
        dst[d + 1] = ry / w;
        dst[d + 2] = rz / w;
    }

    private void project2(float[] src, int s, float[] dst, int d) {
        float x = src[s], y = src[s + 1];
        float w = m[3] * x + m[7] * y + m[15];
        float rx = m[0] * x + m[4] * y + m[12];
        float ry = m[1] * x + m[5] * y + m[13];
        dst[d] = rx / w;
        dst[d + 1] = ry / w;
    }

    /** this = this * rhs */
    public void multiplyRhs(GLMatrix rhs) {
        android.opengl.Matrix.multiplyMM(tmp, 0, m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * this */
    public void multiplyLhs(GLMatrix lhs) {
        android.opengl.Matrix.multiplyMM(tmp, 0, lhs.m, 0, m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = lhs * rhs */
    public void multiplyMM(GLMatrix lhs, GLMatrix rhs) {
        android.opengl.Matrix.multiplyMM(tmp, 0, lhs.m, 0, rhs.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** this = transpose(mat) */
    public void transposeM(GLMatrix mat) {
        android.opengl.Matrix.transposeM(tmp, 0, mat.m, 0);
        System.arraycopy(tmp, 0, m, 0, 16);
    }

    /** Rotation of a degrees around the axis (x, y, z). */
    public void setRotation(float a, float x, float y, float z) {
        android.opengl.Matrix.setRotateM(m, 0, a, x, y, z);
    }

    public void setTranslation(float x, float y, float z) {
        android.opengl.Matrix.setIdentityM(m, 0);
        m[12] = x;
        m[13] = y;
        m[14] = z;
    }

    public void setScale(float x, float y, float z) {
        android.opengl.Matrix.setIdentityM(m, 0);
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Translation (tx, ty) with x and y scaled by scale. */
    public void setTransScale(float tx, float ty, float scale) {
        android.opengl.Matrix.setIdentityM(m, 0);
        m[0] = scale;
        m[5] = scale;
        m[12] = tx;
        m[13] = ty;
    }

    /** Hands the matrix to the GL shader uniform at location (only called while drawing). */
    public void setAsUniform(int location) {
        buffer.clear();
        buffer.put(m);
        buffer.flip();
        GLAdapter.gl.uniformMatrix4fv(location, 1, false, buffer);
    }

    public void setValue(int pos, float value) {
        m[pos] = value;
    }

    /** Shifts depth by delta steps of 1/2^10 of the z scale, to order overlapping layers. */
    public void addDepthOffset(int delta) {
        m[10] *= 1.0f + delta / (float) (1 << 10);
    }

    public void setIdentity() {
        android.opengl.Matrix.setIdentityM(m, 0);
    }

    public static void frustumM(float[] m, int offset, float left, float right,
                                float bottom, float top, float near, float far) {
        android.opengl.Matrix.frustumM(m, offset, left, right, bottom, top, near, far);
    }

    public static boolean invertM(float[] mInv, int mInvOffset, float[] m, int mOffset) {
        return android.opengl.Matrix.invertM(mInv, mInvOffset, m, mOffset);
    }

    public static void lookAt(float[] rm, int rmOffset, float eyeX, float eyeY, float eyeZ,
                              float centerX, float centerY, float centerZ,
                              float upX, float upY, float upZ) {
        android.opengl.Matrix.setLookAtM(rm, rmOffset, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static void orthoM(float[] m, int mOffset, float left, float right,
                              float bottom, float top, float near, float far) {
        android.opengl.Matrix.orthoM(m, mOffset, left, right, bottom, top, near, far);
    }
}
