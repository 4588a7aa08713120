/*
 * Fixed-point software 3D pipeline: it builds view and projection matrices, turns object vertices
 * into screen coordinates, clips lines and triangles against a near plane, and draws them through
 * the platform graphics object. All numbers are 16.16 fixed point (1 << 16 is 1.0). Matrices are
 * [row][column] and multiply row vectors on the left, with translation in row 3. Callers set the
 * viewport, then the camera, which fills matrixCamera and the world-space near plane and resets
 * the object transform; each setWorldTrans then rebuilds the composite matrix and the object-space
 * near plane that project and the clip routines read. Results go into static scratch arrays such
 * as p, so each drawing call reads them before the next projection overwrites them.
 */
package com.elvalia.lib.gfx;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;

import java.io.DataInputStream;
import java.io.InputStream;

public class Software3D {
	
	/**
	 * Per-camera data filled by loadCameras and indexed by camera number; the arrays are null
	 * until loadCameras runs and again after releaseCameras.
	 */
	public static int[] loadedCameraFOV;
	public static int[] loadedCameraNearClip;
	public static int[] loadedCameraFarClip;
	/**
	 * Each entry is a 4x3 matrix: three rotation rows and, in row 3, the position, which is scaled
	 * and offset while loading.
	 */
	public static int[][][] loadedCameraMatrix;
	
	public static boolean drawNormals = false;

	/**
	 * Minimum near-plane distance, 1.0 in 16.16; a vertex whose distance from nearPlane is below
	 * this counts as clipped in clipProjectLine and clipProjectTriangle, and drawLine3D skips
	 * segments with an end at or below it.
	 */
	public static int clipMinZ = 65536;
	
	/**
	 * View times projection, set by setCamera; matrixComposite is the object transform times this
	 * camera matrix, rebuilt by setWorldTrans.
	 */
	public static int[][] matrixCamera = new int[4][4];
	public static int[][] matrixComposite = new int[4][4], matrixInvWorldTrans = new int[4][4];
	/**
	 * Row-major flat copy of matrixComposite (element [j][i] at j*4+i) that project feeds to
	 * setMulVec4Fast; it is refreshed only inside setWorldTrans.
	 */
	public static int[] matrixCompositeFast = new int[16];
	private static int[][] worldTrans;
	
	/**
	 * Screen origin in 16.16 pixels, added after the viewport scale in project.
	 */
	public static int fp_viewport_x0 = 0, fp_viewport_y0 = 0;
	/**
	 * Defaults describe a 480x320 target; setViewport keeps the half sizes in step with the full
	 * ones.
	 */
	public static int renderWidth = 480, renderHeight = 320, halfWidth = 240, halfHeight = 160;
	
	/**
	 * Signed distance of a world-space point from the near plane built by setCamera; the clip
	 * routines use nearPlane instead, which is in the current object's space.
	 */
	public static int getClipPlaneDist(int[] pt) {
		return nearPlaneWS.getDistFromPlane(pt);
	}
	
	/**
	 * Writes 1.0 (1 << 16) on the diagonal and zero elsewhere.
	 */
	public static final void setIdentity(int[][] mat) {
		for (int j = 0; j < 4; ++j)
			for (int i = 0; i < 4; ++i)
				mat[j][i] = (j == i) ? 1 << 16 : 0;
	}
	
	/**
	 * Resets to identity first, so any rotation already in the matrix is lost; call preRotateY
	 * after this, not before, to combine the two.
	 */
	public static final void setTranslate(int[][] matrixWorldTrans, int[] pos) {
		setIdentity(matrixWorldTrans);
		matrixWorldTrans[3][0] = pos[0];
		matrixWorldTrans[3][1] = pos[1];
		matrixWorldTrans[3][2] = pos[2];
	}
	
	/**
	 * Writes only the four X/Z entries of a Y rotation and leaves the rest, including the
	 * translation row, as they were. The angle wraps by adding 1 << 24 until it is non-negative,
	 * so the code treats 1 << 24 as a full turn and takes the cosine as the sine a quarter turn (1
	 * << 22) ahead.
	 */
	public static final void preRotateY(int[][] matrixWorldTrans, int angle) {
		while (angle < 0)
			angle += 1 << 24;
		
		matrixWorldTrans[0][0] = FixedPoint.sinLut((1 << 22) + angle);
		matrixWorldTrans[0][2] = -FixedPoint.sinLut(angle);
		matrixWorldTrans[2][0] = -matrixWorldTrans[0][2];
		matrixWorldTrans[2][2] = matrixWorldTrans[0][0];
	}
	
	/**
	 * Scratch direction vectors for the clip routines; clipProjectTriangle also reuses them to
	 * hold the new clipped points.
	 */
	private static int[] vAB = new int[3];
	private static int[] vAC = new int[3];
	
	/**
	 * Plane stored as a normal and an offset, where a point p on the plane satisfies dot(normal,
	 * p) == offset, all in 16.16.
	 */
	public static class Plane {
		public int[] normal;
		public int offset;
		
		/**
		 * Keeps a reference to norm rather than copying it, so later writes to that array turn the
		 * plane without updating offset. The offset is dot(pt, norm), which puts pt on the plane.
		 */
		public void makePlane(int[] pt, int[] norm) {
			this.normal = norm;
			this.offset = (int)((long)pt[0] * norm[0] >> 16) + (int)((long)pt[1] * norm[1] >> 16) + (int)((long)pt[2] * norm[2] >> 16);
		}
		
		/**
		 * Signed distance, positive on the side the normal points to; it is in true units only
		 * when the normal has length 1.0.
		 */
		public int getDistFromPlane(int[] pt) {
			return (int)((long)normal[0] * pt[0] >> 16) + (int)((long)normal[1] * pt[1] >> 16) + (int)((long)normal[2] * pt[2] >> 16) - offset;
		}
		
		// distance along dir from pt to the plane, 0 when dir is nearly parallel to it
		public int intersection(int[] pt, int[] dir) {
			int d = 0;
			int vd = (int)((long)normal[0] * dir[0] >> 16) + (int)((long)normal[1] * dir[1] >> 16) + (int)((long)normal[2] * dir[2] >> 16);
			
			{
				int xvd = (vd < 0 ? -vd : vd);
				// A dot product with the direction whose magnitude is under 66 raw units counts as
				// parallel and leaves d at 0. Otherwise d = -dist(pt) / vd, with the numerator
				// shifted left 16 before the divide to stay in 16.16; for example, a point 2.0
				// behind the plane moving straight along the normal (vd = 1.0) gives d = 2.0.
				if (xvd >= 66) {
					int v0 = -((int)((long)normal[0] * pt[0] >> 16) + (int)((long)normal[1] * pt[1] >> 16) + (int)((long)normal[2] * pt[2] >> 16) - offset);
					d = (int)(((long)v0 << 16) / vd);
				}
			}
			return d;
		}
	}
	
	private static int[] vNorm = new int[3], vR = new int[3];
	/**
	 * nearPlaneWS is the world-space near plane from setCamera; nearPlane is its copy in the
	 * current object's space, rebuilt by every setWorldTrans.
	 */
	public static Plane nearPlane = new Plane(), nearPlaneWS = new Plane();
	/**
	 * Backing arrays for nearPlaneWS; because makePlane keeps the normal reference, nearNormal
	 * must not be reused for anything else.
	 */
	private static int[] nearFrom = new int[3], nearNormal = new int[3];
	private static int[][] mat33 = new int[3][3];
	private static int[] temp3 = new int[3];
	
	/**
	 * Rotates vec in place about Z and renormalizes it. The copy into temp3 comes first because
	 * setMulVec3 writes each output component while later ones still read the input, so passing
	 * vec as both arguments would corrupt the later components.
	 */
	public static final void setRotateZVec3(int[] vec, int angle) {
		makeRotateZ33(mat33, angle);
		
		temp3[0] = vec[0];
		temp3[1] = vec[1];
		temp3[2] = vec[2];
		
		setMulVec3(vec, temp3, mat33);
		
		VecMath.norm3d(vec, vec);
	}
	
	/**
	 * Same in-place rotate and renormalize as setRotateZVec3, but about an arbitrary axis, which
	 * makeRotateAxis33 expects at length 1.0.
	 */
	public static final void setRotateAxisVec3(int[] vec, int[] axis, int angle) {
		makeRotateAxis33(mat33, axis, angle);
		
		temp3[0] = vec[0];
		temp3[1] = vec[1];
		temp3[2] = vec[2];
		
		setMulVec3(vec, temp3, mat33);
		
		VecMath.norm3d(vec, vec);
	}
	
	/**
	 * Z rotation for row vectors: through setMulVec3, (x, y, z) maps to (x cos - y sin, x sin + y
	 * cos, z), so a quarter turn (1 << 22) takes (1, 0, 0) to (0, 1, 0).
	 */
	public static final void makeRotateZ33(int[][] mat, int theta) {
		while (theta < 0)
			theta += 1 << 24;
		
		int sintheta = FixedPoint.sinLut(theta);
		int costheta = FixedPoint.sinLut((1 << 22) + theta);
		
		mat[0][0] = costheta;
		mat[0][1] = sintheta;
		mat[0][2] = 0;
		mat[1][0] = -sintheta;
		mat[1][1] = costheta;
		mat[1][2] = 0;
		mat[2][0] = 0;
		mat[2][1] = 0;
		mat[2][2] = (1 << 16);
	}
	
	/**
	 * Axis-angle rotation in 16.16, with d expected at length 1.0. The symmetric part t*d*d^T is
	 * built first and mirrored into the lower triangle; only then are the cosine and the signed
	 * sine terms added.
	 */
	public static final void makeRotateAxis33(int[][] mat, int[] d, int theta) {
		while (theta < 0)
			theta += 1 << 24;
		
		int s = FixedPoint.sinLut(theta);
		int c = FixedPoint.sinLut((1 << 22) + theta);
		int t = (1 << 16) - c;
		
		// rotation about an arbitrary axis d by angle theta
		
		mat[0][0] = (int)((long)d[0] * d[0] >> 16);
		mat[0][0] = (int)((long)mat[0][0] * t >> 16);
		mat[0][1] = (int)((long)d[0] * d[1] >> 16);
		mat[0][1] = (int)((long)mat[0][1] * t >> 16);
		mat[0][2] = (int)((long)d[0] * d[2] >> 16);
		mat[0][2] = (int)((long)mat[0][2] * t >> 16);
		
		mat[1][1] = (int)((long)d[1] * d[1] >> 16);
		mat[1][1] = (int)((long)mat[1][1] * t >> 16);
		mat[1][2] = (int)((long)d[1] * d[2] >> 16);
		mat[1][2] = (int)((long)mat[1][2] * t >> 16);
		
		mat[2][2] = (int)((long)d[2] * d[2] >> 16);
		mat[2][2] = (int)((long)mat[2][2] * t >> 16);
		
		// Mirroring has to happen before the sine terms are added, because those terms carry
		// opposite signs above and below the diagonal.
		mat[1][0] = mat[0][1];
		mat[2][0] = mat[0][2];
		mat[2][1] = mat[1][2];
		
		mat[0][0] += c;
		mat[0][1] += (int)((long)s * d[2] >> 16);
		mat[0][2] -= (int)((long)s * d[1] >> 16);
		
		mat[1][0] -= (int)((long)s * d[2] >> 16);
		mat[1][1] += c;
		mat[1][2] += (int)((long)s * d[0] >> 16);
		
		mat[2][0] += (int)((long)s * d[1] >> 16);
		mat[2][1] -= (int)((long)s * d[0] >> 16);
		mat[2][2] += c;
	}
	
	
	/**
	 * Copies all 16 entries; out and in may be the same array.
	 */
	public static void copyMatrix(int[][] out, int[][] in) {
		for (int j = 0; j < 4; ++j)
			for (int i = 0; i < 4; ++i)
				out[j][i] = in[j][i];
	}
	
	/**
	 * Copies only columns 0 to 2, leaving column 3 of out untouched.
	 */
	public static void copyMatrix43(int[][] out, int[][] in) {
		for (int j = 0; j < 4; ++j)
			for (int i = 0; i < 3; ++i)
				out[j][i] = in[j][i];
	}
	
	/**
	 * Flattens row by row: element [j][i] goes to index j*4 + i, so row 3, the translation, lands
	 * at indices 12 to 14.
	 */
	public static void convertMatrix44(int[] out, int[][] in) {
		for (int j = 0; j < 4; ++j)
			for (int i = 0; i < 4; ++i)
				out[(j<<2)+i] = in[j][i];
	}
	
	/**
	 * Row vector times the upper-left 3x3, with no translation; out_vec3 must not be the same
	 * array as in_vec3.
	 */
	public static void setMulVec3(int[] out_vec3, int[] in_vec3, int[][] in_matrix) {
		out_vec3[0] = (int)((long)in_vec3[0] * in_matrix[0][0] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][0] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][0] >> 16);
		out_vec3[1] = (int)((long)in_vec3[0] * in_matrix[0][1] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][1] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][1] >> 16);
		out_vec3[2] = (int)((long)in_vec3[0] * in_matrix[0][2] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][2] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][2] >> 16);
	}
	
	/**
	 * Treats the input as (x, y, z, 1): the 3x3 product plus row 3, giving all four homogeneous
	 * components, with w coming from column 3.
	 */
	public static void setMulVec4(int[] out_vec4, int[] in_vec3, int[][] in_matrix) {
		out_vec4[0] = (int)((long)in_vec3[0] * in_matrix[0][0] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][0] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][0] >> 16) + in_matrix[3][0];
		out_vec4[1] = (int)((long)in_vec3[0] * in_matrix[0][1] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][1] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][1] >> 16) + in_matrix[3][1];
		out_vec4[2] = (int)((long)in_vec3[0] * in_matrix[0][2] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][2] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][2] >> 16) + in_matrix[3][2];
		out_vec4[3] = (int)((long)in_vec3[0] * in_matrix[0][3] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][3] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][3] >> 16) + in_matrix[3][3];
	}
	
	/**
	 * Same result as setMulVec4, but it reads the flat layout from convertMatrix44; for example,
	 * in_matrix[12] is row 3, column 0.
	 */
	public static void setMulVec4Fast(int[] out_vec4, int[] in_vec3, int[] in_matrix) {
		out_vec4[0] = (int)((long)in_vec3[0] * in_matrix[0] >> 16) + (int)((long)in_vec3[1] * in_matrix[4] >> 16) + (int)((long)in_vec3[2] * in_matrix[8] >> 16) + in_matrix[12];
		out_vec4[1] = (int)((long)in_vec3[0] * in_matrix[1] >> 16) + (int)((long)in_vec3[1] * in_matrix[5] >> 16) + (int)((long)in_vec3[2] * in_matrix[9] >> 16) + in_matrix[13];
		out_vec4[2] = (int)((long)in_vec3[0] * in_matrix[2] >> 16) + (int)((long)in_vec3[1] * in_matrix[6] >> 16) + (int)((long)in_vec3[2] * in_matrix[10] >> 16) + in_matrix[14];
		out_vec4[3] = (int)((long)in_vec3[0] * in_matrix[3] >> 16) + (int)((long)in_vec3[1] * in_matrix[7] >> 16) + (int)((long)in_vec3[2] * in_matrix[11] >> 16) + in_matrix[15];
	}
	
	/**
	 * Like setMulVec4 with w taken as 0, so row 3 (translation) is ignored; suited to directions.
	 */
	public static void setMulRotVec4(int[] out_vec4, int[] in_vec3, int[][] in_matrix) {
		out_vec4[0] = (int)((long)in_vec3[0] * in_matrix[0][0] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][0] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][0] >> 16);
		out_vec4[1] = (int)((long)in_vec3[0] * in_matrix[0][1] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][1] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][1] >> 16);
		out_vec4[2] = (int)((long)in_vec3[0] * in_matrix[0][2] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][2] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][2] >> 16);
		out_vec4[3] = (int)((long)in_vec3[0] * in_matrix[0][3] >> 16) + (int)((long)in_vec3[1] * in_matrix[1][3] >> 16) + (int)((long)in_vec3[2] * in_matrix[2][3] >> 16);
	}
	
	/**
	 * Product lhs * rhs in 16.16. out must be a separate array from both inputs, because output
	 * rows are written while input rows are still being read. Each of the four products is shifted
	 * right 16 before summing, so small terms lose their low bits.
	 */
	public static void setMulMat4(int[][] out, int[][] lhs, int[][] rhs) {
		for (int j = 0; j < 4; ++j) {
			out[j][0] = (int)((long)lhs[j][0] * rhs[0][0] >> 16) + (int)((long)lhs[j][1] * rhs[1][0] >> 16) + (int)((long)lhs[j][2] * rhs[2][0] >> 16) + (int)((long)lhs[j][3] * rhs[3][0] >> 16);
			out[j][1] = (int)((long)lhs[j][0] * rhs[0][1] >> 16) + (int)((long)lhs[j][1] * rhs[1][1] >> 16) + (int)((long)lhs[j][2] * rhs[2][1] >> 16) + (int)((long)lhs[j][3] * rhs[3][1] >> 16);
			out[j][2] = (int)((long)lhs[j][0] * rhs[0][2] >> 16) + (int)((long)lhs[j][1] * rhs[1][2] >> 16) + (int)((long)lhs[j][2] * rhs[2][2] >> 16) + (int)((long)lhs[j][3] * rhs[3][2] >> 16);
			out[j][3] = (int)((long)lhs[j][0] * rhs[0][3] >> 16) + (int)((long)lhs[j][1] * rhs[1][3] >> 16) + (int)((long)lhs[j][2] * rhs[2][3] >> 16) + (int)((long)lhs[j][3] * rhs[3][3] >> 16);
		}
	}
	
	/**
	 * Computes only columns 0 to 2 of lhs * rhs and leaves column 3 of out unchanged; the same
	 * aliasing rule as setMulMat4 applies.
	 */
	public static void setMulMat43(int[][] out, int[][] lhs, int[][] rhs) {
		for (int j = 0; j < 4; ++j) {
			out[j][0] = (int)((long)lhs[j][0] * rhs[0][0] >> 16) + (int)((long)lhs[j][1] * rhs[1][0] >> 16) + (int)((long)lhs[j][2] * rhs[2][0] >> 16) + (int)((long)lhs[j][3] * rhs[3][0] >> 16);
			out[j][1] = (int)((long)lhs[j][0] * rhs[0][1] >> 16) + (int)((long)lhs[j][1] * rhs[1][1] >> 16) + (int)((long)lhs[j][2] * rhs[2][1] >> 16) + (int)((long)lhs[j][3] * rhs[3][1] >> 16);
			out[j][2] = (int)((long)lhs[j][0] * rhs[0][2] >> 16) + (int)((long)lhs[j][1] * rhs[1][2] >> 16) + (int)((long)lhs[j][2] * rhs[2][2] >> 16) + (int)((long)lhs[j][3] * rhs[3][2] >> 16);
		}
	}
	
	/**
	 * Scratch buffers for setMatInv: src holds the transpose, tmp the paired 2x2 products, and dst
	 * the cofactors and then the inverse.
	 */
	private static int[] dst = new int[16];
	
	private static int[] tmp = new int[12]; // temp array for pairs
	private static int[] src = new int[16]; // array of transpose source matrix
	
	/**
	 * localNormal holds the object-space near-plane normal and becomes nearPlane.normal in
	 * setWorldTrans, so it must not be written elsewhere.
	 */
	private static int[] localFrom = new int[4], localNormal = new int[4];
	
	/**
	 * General 4x4 inverse by cofactors: the transpose is taken, paired products feed the 16
	 * cofactors, and the determinant is the dot of the first transposed row with the first four
	 * cofactors. The matrix must be non-singular, since a zero determinant divides by zero. out
	 * may be the same array as in, because the input is fully copied to src first.
	 */
	public static void setMatInv(int[][] out, int[][] in) {
		int i, j;
		
		// transpose matrix
		for (i = 0; i < 4; i++) {
			src[i + 0 ] = in[i][0];
			src[i + 4 ] = in[i][1];
			src[i + 8 ] = in[i][2];
			src[i + 12] = in[i][3];
		}
		
		// calculate pairs for first 8 elements (cofactors)
		tmp[0] = (int)((long)src[10] * src[15] >> 16);
		tmp[1] = (int)((long)src[11] * src[14] >> 16);
		tmp[2] = (int)((long)src[9] * src[15] >> 16);
		tmp[3] = (int)((long)src[11] * src[13] >> 16);
		tmp[4] = (int)((long)src[9] * src[14] >> 16);
		tmp[5] = (int)((long)src[10] * src[13] >> 16);
		tmp[6] = (int)((long)src[8] * src[15] >> 16);
		tmp[7] = (int)((long)src[11] * src[12] >> 16);
		tmp[8] = (int)((long)src[8] * src[14] >> 16);
		tmp[9] = (int)((long)src[10] * src[12] >> 16);
		tmp[10] = (int)((long)src[8] * src[13] >> 16);
		tmp[11] = (int)((long)src[9] * src[12] >> 16);
		
		// calculate first 8 elements (cofactors)
		dst[0] = (int)((long)tmp[0] * src[5] >> 16) + (int)((long)tmp[3] * src[6] >> 16) + (int)((long)tmp[4] * src[7] >> 16);
		dst[0] -= (int)((long)tmp[1] * src[5] >> 16) + (int)((long)tmp[2] * src[6] >> 16) + (int)((long)tmp[5] * src[7] >> 16);
		dst[1] = (int)((long)tmp[1] * src[4] >> 16) + (int)((long)tmp[6] * src[6] >> 16) + (int)((long)tmp[9] * src[7] >> 16);
		dst[1] -= (int)((long)tmp[0] * src[4] >> 16) + (int)((long)tmp[7] * src[6] >> 16) + (int)((long)tmp[8] * src[7] >> 16);
		dst[2] = (int)((long)tmp[2] * src[4] >> 16) + (int)((long)tmp[7] * src[5] >> 16) + (int)((long)tmp[10] * src[7] >> 16);
		dst[2] -= (int)((long)tmp[3] * src[4] >> 16) + (int)((long)tmp[6] * src[5] >> 16) + (int)((long)tmp[11] * src[7] >> 16);
		dst[3] = (int)((long)tmp[5] * src[4] >> 16) + (int)((long)tmp[8] * src[5] >> 16) + (int)((long)tmp[11] * src[6] >> 16);
		dst[3] -= (int)((long)tmp[4] * src[4] >> 16) + (int)((long)tmp[9] * src[5] >> 16) + (int)((long)tmp[10] * src[6] >> 16);
		dst[4] = (int)((long)tmp[1] * src[1] >> 16) + (int)((long)tmp[2] * src[2] >> 16) + (int)((long)tmp[5] * src[3] >> 16);
		dst[4] -= (int)((long)tmp[0] * src[1] >> 16) + (int)((long)tmp[3] * src[2] >> 16) + (int)((long)tmp[4] * src[3] >> 16);
		dst[5] = (int)((long)tmp[0] * src[0] >> 16) + (int)((long)tmp[7] * src[2] >> 16) + (int)((long)tmp[8] * src[3] >> 16);
		dst[5] -= (int)((long)tmp[1] * src[0] >> 16) + (int)((long)tmp[6] * src[2] >> 16) + (int)((long)tmp[9] * src[3] >> 16);
		dst[6] = (int)((long)tmp[3] * src[0] >> 16) + (int)((long)tmp[6] * src[1] >> 16) + (int)((long)tmp[11] * src[3] >> 16);
		dst[6] -= (int)((long)tmp[2] * src[0] >> 16) + (int)((long)tmp[7] * src[1] >> 16) + (int)((long)tmp[10] * src[3] >> 16);
		dst[7] = (int)((long)tmp[4] * src[0] >> 16) + (int)((long)tmp[9] * src[1] >> 16) + (int)((long)tmp[10] * src[2] >> 16);
		dst[7] -= (int)((long)tmp[5] * src[0] >> 16) + (int)((long)tmp[8] * src[1] >> 16) + (int)((long)tmp[11] * src[2] >> 16);
		
		// calculate pairs for second 8 elements (cofactors)
		tmp[0] = (int)((long)src[2] * src[7] >> 16);
		tmp[1] = (int)((long)src[3] * src[6] >> 16);
		tmp[2] = (int)((long)src[1] * src[7] >> 16);
		tmp[3] = (int)((long)src[3] * src[5] >> 16);
		tmp[4] = (int)((long)src[1] * src[6] >> 16);
		tmp[5] = (int)((long)src[2] * src[5] >> 16);
		tmp[6] = (int)((long)src[0] * src[7] >> 16);
		tmp[7] = (int)((long)src[3] * src[4] >> 16);
		tmp[8] = (int)((long)src[0] * src[6] >> 16);
		tmp[9] = (int)((long)src[2] * src[4] >> 16);
		tmp[10] = (int)((long)src[0] * src[5] >> 16);
		tmp[11] = (int)((long)src[1] * src[4] >> 16);
		
		// calculate second 8 elements (cofactors)
		dst[8] = (int)((long)tmp[0] * src[13] >> 16) + (int)((long)tmp[3] * src[14] >> 16) + (int)((long)tmp[4] * src[15] >> 16);
		dst[8] -= (int)((long)tmp[1] * src[13] >> 16) + (int)((long)tmp[2] * src[14] >> 16) + (int)((long)tmp[5] * src[15] >> 16);
		dst[9] = (int)((long)tmp[1] * src[12] >> 16) + (int)((long)tmp[6] * src[14] >> 16) + (int)((long)tmp[9] * src[15] >> 16);
		dst[9] -= (int)((long)tmp[0] * src[12] >> 16) + (int)((long)tmp[7] * src[14] >> 16) + (int)((long)tmp[8] * src[15] >> 16);
		dst[10] = (int)((long)tmp[2] * src[12] >> 16) + (int)((long)tmp[7] * src[13] >> 16) + (int)((long)tmp[10] * src[15] >> 16);
		dst[10] -= (int)((long)tmp[3] * src[12] >> 16) + (int)((long)tmp[6] * src[13] >> 16) + (int)((long)tmp[11] * src[15] >> 16);
		dst[11] = (int)((long)tmp[5] * src[12] >> 16) + (int)((long)tmp[8] * src[13] >> 16) + (int)((long)tmp[11] * src[14] >> 16);
		dst[11] -= (int)((long)tmp[4] * src[12] >> 16) + (int)((long)tmp[9] * src[13] >> 16) + (int)((long)tmp[10] * src[14] >> 16);
		dst[12] = (int)((long)tmp[2] * src[10] >> 16) + (int)((long)tmp[5] * src[11] >> 16) + (int)((long)tmp[1] * src[9] >> 16);
		dst[12] -= (int)((long)tmp[4] * src[11] >> 16) + (int)((long)tmp[0] * src[9] >> 16) + (int)((long)tmp[3] * src[10] >> 16);
		dst[13] = (int)((long)tmp[8] * src[11] >> 16) + (int)((long)tmp[0] * src[8] >> 16) + (int)((long)tmp[7] * src[10] >> 16);
		dst[13] -= (int)((long)tmp[6] * src[10] >> 16) + (int)((long)tmp[9] * src[11] >> 16) + (int)((long)tmp[1] * src[8] >> 16);
		dst[14] = (int)((long)tmp[6] * src[9] >> 16) + (int)((long)tmp[11] * src[11] >> 16) + (int)((long)tmp[3] * src[8] >> 16);
		dst[14] -= (int)((long)tmp[10] * src[11] >> 16) + (int)((long)tmp[2] * src[8] >> 16) + (int)((long)tmp[7] * src[9] >> 16);
		dst[15] = (int)((long)tmp[10] * src[10] >> 16) + (int)((long)tmp[4] * src[8] >> 16) + (int)((long)tmp[9] * src[9] >> 16);
		dst[15] -= (int)((long)tmp[8] * src[9] >> 16) + (int)((long)tmp[11] * src[10] >> 16) + (int)((long)tmp[5] * src[8] >> 16);
		
		// calculate reciprocal of the determinant
		int det = (int)(0x100000000L / ((int)((long)src[0] * dst[0] >> 16) + (int)((long)src[1] * dst[1] >> 16) + (int)((long)src[2] * dst[2] >> 16) + (int)((long)src[3] * dst[3] >> 16)));
		// calculate matrix inverse
		for (j = 0; j < 16; j++)
			dst[j] = (int)((long)dst[j] * det >> 16);
		
		// dst is already in row order for out, so the unpack writes dst[i*4 + j] into out[i][j].
		for (i = 0; i < 4; i++) {
			out[i][0] = dst[(i<<2) + 0];
			out[i][1] = dst[(i<<2) + 1];
			out[i][2] = dst[(i<<2) + 2];
			out[i][3] = dst[(i<<2) + 3];
		}
	}
	
	/**
	 * Sets the object-to-world transform for the draws that follow; null means world space. The
	 * transform multiplies before the camera, so a vertex goes object to world to clip, and the
	 * result is flattened into matrixCompositeFast for project.
	 */
	public static void setWorldTrans(int[][] worldtrans) {
		if (worldtrans == null) {
			copyMatrix(matrixComposite, matrixCamera);
			
			// With no transform, the object-space plane is the world-space one and shares the same
			// normal array.
			nearPlane.normal = nearPlaneWS.normal;
			nearPlane.offset = nearPlaneWS.offset;
		} else {
			setMulMat4(matrixComposite, worldtrans, matrixCamera);
			
			// Carries the world-space near plane into object space.
			int[] n = nearPlaneWS.normal;
			// Each row of the transform is dotted with the world normal. Since world = local * R +
			// T, dot(n, world) equals dot(R n, local) + dot(n, T), so this normal and the offset
			// below make object-space distances equal to the world-space ones for any transform.
			localNormal[0] = (int)((long)worldtrans[0][0] * n[0] >> 16) + (int)((long)worldtrans[0][1] * n[1] >> 16) + (int)((long)worldtrans[0][2] * n[2] >> 16);
			localNormal[1] = (int)((long)worldtrans[1][0] * n[0] >> 16) + (int)((long)worldtrans[1][1] * n[1] >> 16) + (int)((long)worldtrans[1][2] * n[2] >> 16);
			localNormal[2] = (int)((long)worldtrans[2][0] * n[0] >> 16) + (int)((long)worldtrans[2][1] * n[1] >> 16) + (int)((long)worldtrans[2][2] * n[2] >> 16);
			nearPlane.normal = localNormal;
			nearPlane.offset = nearPlaneWS.offset - ((int)((long)worldtrans[3][0] * n[0] >> 16) + (int)((long)worldtrans[3][1] * n[1] >> 16) + (int)((long)worldtrans[3][2] * n[2] >> 16));
		} //if
		
		convertMatrix44(matrixCompositeFast, matrixComposite);
		worldTrans = worldtrans;
	}
	
	private static int[] newup = new int[3], right = new int[3], view = new int[3];
	/**
	 * Convenience form: builds a look-at view and a perspective projection into scratch matrices,
	 * then installs them through the matrix form of setCamera.
	 */
	public static void setCamera(int[] from, int[] to, int[] up, int near, int far, int fov, int aspect) {
		makeView(temp_matView, from, to, up);
		makeProjection(temp_matProj, near, far, fov, aspect);
		setCamera(temp_matView, temp_matProj, from);
	}
	
	private static int vdist[] = new int[3];
	
	private static int[][] vert = new int[3][3];
	private static int[][] p = new int[4][4];
	
	private static int[][] temp_matView = new int[4][4], temp_matProj = new int[4][4];
	
	/**
	 * Installs a camera: matrixCamera becomes view times projection, and the world-space near
	 * plane is built from column 2 of the view through from. It ends by calling
	 * setWorldTrans(null), so any object transform set earlier is dropped and must be set again.
	 */
	public static void setCamera(int[][] matView, int[][] matProj, int[] from) {
		setMulMat4(matrixCamera, matView, matProj);
		
		// near plane passes through the eye and faces along the view direction
		nearNormal[0] = matView[0][2];
		nearNormal[1] = matView[1][2];
		nearNormal[2] = matView[2][2];
		nearFrom[0] = from[0];
		nearFrom[1] = from[1];
		nearFrom[2] = from[2];
		
		nearPlaneWS.makePlane(nearFrom, nearNormal);
		
		setWorldTrans(null);
	}
	
	/**
	 * Reads a camera file from the host resources: a count, then for each camera 12 ints (four
	 * rows of three) followed by one FOV int. Row 3 is scaled by unit_scale as a 16.16 factor, and
	 * z_offset is then added to its z; for example, a unit_scale of 0x8000 halves the position
	 * before the offset is added.
	 */
	public static int loadCameras(String filename, int z_offset, int unit_scale) {
		InputStream inputStream = Host.openResourceAsStream(filename);
		DataInputStream dataIn = new DataInputStream(inputStream);
		
		int num_cams = 0;
		
		try {
			num_cams = dataIn.readInt();
			
			loadedCameraMatrix = new int[num_cams][4][3];
			loadedCameraFOV = new int[num_cams];
			
			loadedCameraNearClip = new int[num_cams];
			loadedCameraFarClip = new int[num_cams];
			
			for (int c = 0; c < num_cams; ++c) {
				for (int j = 0; j < 4; j++) {
					for (int i = 0; i < 3; i++) {
						loadedCameraMatrix[c][j][i] = dataIn.readInt();
						if (j == 3)
							loadedCameraMatrix[c][j][i] = (int)((long)loadedCameraMatrix[c][j][i] * unit_scale >> 16);
						
						if (j == 3 && i == 2)
							loadedCameraMatrix[c][j][i] += z_offset;
					} //for
				} //for
				
				loadedCameraFOV[c] = dataIn.readInt();
			} //for
		} catch (Exception e) {
		} finally {
			try {
				dataIn.close();
			} catch (Exception e) {
			}
		} //try
		
		// Read errors are swallowed, so the header count is returned even if fewer cameras were
		// filled, and unread entries stay zero; a failure before the header is read returns 0.
		return num_cams;
	}
	
	/**
	 * Drops the references so the arrays can be collected; the fields are null afterwards.
	 */
	public static void releaseCameras() {
		loadedCameraMatrix = null;
		loadedCameraFOV = null;
		
		loadedCameraNearClip = null;
		loadedCameraFarClip = null;
	}
	
	/**
	 * The half sizes are floored by the shift, so a width of 481 gives halfWidth 240; the origin
	 * is stored shifted into 16.16.
	 */
	public static void setViewport(int x0, int y0, int w, int h) {
		renderWidth = w;
		renderHeight = h;
		
		halfWidth = renderWidth >> 1;
		halfHeight = renderHeight >> 1;
		
		fp_viewport_x0 = x0 << 16;
		fp_viewport_y0 = y0 << 16;
	}
	
	/**
	 * Shifts the screen origin by whole pixels, on top of whatever setViewport set.
	 */
	public static void translate(int dx, int dy) {
		fp_viewport_x0 += (dx << 16);
		fp_viewport_y0 += (dy << 16);
	}
	
	/**
	 * Look-at view: view is the unit direction to the target, right = up x view, and newup = view
	 * x right, both normalized; up must not point along view, or right has no length. With from
	 * (0, 0, -5), to at the origin and up (0, 1, 0), this gives view (0, 0, 1), right (1, 0, 0),
	 * newup (0, 1, 0), and a translation row of (0, 0, 5).
	 */
	public static void makeView(int[][] data, int[] from, int[] to, int[] up) {
		view[0] = to[0] - from[0];
		view[1] = to[1] - from[1];
		view[2] = to[2] - from[2];
		VecMath.norm3d(view, view);
		
		right[0] = (int)((long)up[1] * view[2] >> 16) - (int)((long)up[2] * view[1] >> 16);
		right[1] = (int)((long)up[2] * view[0] >> 16) - (int)((long)up[0] * view[2] >> 16);
		right[2] = (int)((long)up[0] * view[1] >> 16) - (int)((long)up[1] * view[0] >> 16);
		
		newup[0] = (int)((long)view[1] * right[2] >> 16) - (int)((long)view[2] * right[1] >> 16);
		newup[1] = (int)((long)view[2] * right[0] >> 16) - (int)((long)view[0] * right[2] >> 16);
		newup[2] = (int)((long)view[0] * right[1] >> 16) - (int)((long)view[1] * right[0] >> 16);
		
		VecMath.norm3d(right, right);
		VecMath.norm3d(newup, newup);
		
		makeView(data, from, right, newup, view);
	}
	
	/**
	 * Puts the basis vectors in columns 0, 1 and 2 and, in row 3, minus each basis vector dotted
	 * with from, so from maps to the origin while w stays 1.0.
	 */
	public static void makeView(int[][] out_view, int[] from, int[] right, int[] up, int[] view) {
		out_view[0][0] = right[0];
		out_view[1][0] = right[1];
		out_view[2][0] = right[2];
		
		out_view[0][1] = up[0];
		out_view[1][1] = up[1];
		out_view[2][1] = up[2];
		
		out_view[0][2] = view[0];
		out_view[1][2] = view[1];
		out_view[2][2] = view[2];
		
		out_view[3][0] = -((int)((long)right[0] * from[0] >> 16) + (int)((long)right[1] * from[1] >> 16) + (int)((long)right[2] * from[2] >> 16));
		out_view[3][1] = -((int)((long)up[0] * from[0] >> 16) + (int)((long)up[1] * from[1] >> 16) + (int)((long)up[2] * from[2] >> 16));
		out_view[3][2] = -((int)((long)view[0] * from[0] >> 16) + (int)((long)view[1] * from[1] >> 16) + (int)((long)view[2] * from[2] >> 16));
		
		out_view[0][3] = 0;
		out_view[1][3] = 0;
		out_view[2][3] = 0;
		out_view[3][3] = (1 << 16);
	}
	
	/**
	 * Perspective matrix for row vectors. fov uses the same angle units as sinLut and is halved by
	 * the multiply by 32768 >> 16, so a fov of 1 << 22 (a quarter turn) gives W = 1.0. H is W
	 * scaled by aspect.
	 */
	public static void makeProjection(int[][] data, int near_plane, int far_plane, int fov, int aspect) {
		int fov_horiz = fov;
		
		// horizontal scale: cotangent of half the field of view
		int W = (int)(0x100000000L / ((int)(((long)FixedPoint.sinLut((int)((long)fov_horiz * 32768 >> 16)) << 16) / FixedPoint.sinLut((int)((long)fov_horiz * 32768 >> 16) + (1 << 22)))));
		int H = (int)((long)aspect * W >> 16);
		
		// Q = far / (near - far), and near and far must differ. After the divide by w = z, the
		// depth is Q * (z - near) / z: 0 at z = near and -1.0 at z = far, for example with near
		// 1.0 and far 100.0.
		int Q = (int)(((long)far_plane << 16) / (near_plane - far_plane));
		
		data[0][0] = W;
		data[0][1] = 0;
		data[0][2] = 0;
		data[0][3] = 0;
		
		data[1][0] = 0;
		data[1][1] = H;
		data[1][2] = 0;
		data[1][3] = 0;
		
		// w takes the view-space z
		data[2][0] = 0;
		data[2][1] = 0;
		data[2][2] = Q;
		data[2][3] = (1 << 16);
		
		data[3][0] = 0;
		data[3][1] = 0;
		data[3][2] = -(int)((long)Q * near_plane >> 16);
		data[3][3] = 0;
	}
	
	// returns true if the projected depth is not negative
	public static boolean project(int[] outpos, int[] pos) {
		// Needs setWorldTrans or setCamera to have filled matrixCompositeFast. Afterwards outpos
		// holds x and y in 16.16 screen pixels, then the depth, then 1/w.
		setMulVec4Fast(outpos, pos, matrixCompositeFast);
		
		// 16.16 reciprocal of w, which must be non-zero.
		int fRHW = (int)(0x100000000L / outpos[3]);
		
		// x is negated, offset by 1.0 and scaled by the half width: a post-divide x of 0 lands at
		// the centre (240.0 for width 480), and -0.5 lands at 1.5 * 240 = 360.0.
		outpos[0] = (int)((long)outpos[0] * -fRHW >> 16) + (1 << 16);
		// Multiplying a 16.16 value by an integer half size stays in 16.16, which is why the
		// origin is stored shifted.
		outpos[0] = (outpos[0] * halfWidth) + fp_viewport_x0;
		
		outpos[1] = (int)((long)outpos[1] * -fRHW >> 16) + (1 << 16);
		outpos[1] = (outpos[1] * halfHeight) + fp_viewport_y0;
		
		outpos[2] = (int)((long)outpos[2] * fRHW >> 16);
		outpos[3] = fRHW;
		
		return (outpos[2] >= 0);
	}
	
	// returns the number of projected points, 0 if fully clipped by the near plane
	public static int clipProjectLine(int[][] p, int[] v0, int[] v1) {
		int q = 0;
		
		// The parameter p shadows the static p, so results go wherever the caller points.
		// Distances use the object-space nearPlane, so setWorldTrans must have run for the current
		// object.
		vdist[0] = nearPlane.getDistFromPlane(v0);
		vdist[1] = nearPlane.getDistFromPlane(v1);
		
		// Counts the endpoints whose distance is below clipMinZ; those are the ones to clip.
		int in_front = 0;
		for (int i = 0; i < 2; ++i)
			if (vdist[i] < clipMinZ)
				in_front += 1;
		
		int p_count = 2;
		
		switch (in_front) {
			// all valid
			case (0):
				project(p[0], v0);
				project(p[1], v1);
				
				q = p_count;
				break;
			
			// one point clipped, move it onto the near plane
			case (1):
				// The copy leaves v0 and v1 unchanged while the clipped end is moved.
				for (int i = 0; i < 3; ++i) {
					vert[0][i] = v0[i];
					vert[1][i] = v1[i];
				} //for
				
				for (int i = 0; i < 2; ++i) {
					if (vdist[i] >= clipMinZ) {
						int a = i;
						int b = 1 - a;
						
						vAB[0] = vert[b][0] - vert[a][0];
						vAB[1] = vert[b][1] - vert[a][1];
						vAB[2] = vert[b][2] - vert[a][2];
						VecMath.norm3d(vAB, vAB);
						
						// The kept end a steps toward b up to the plane crossing minus 1.0, so the
						// moved end stays one unit short of the plane along the segment; for
						// example, a 5.0 from the plane and heading straight at it gives 4.0.
						int d_int = nearPlane.intersection(vert[a], vAB) - 65536;
						
						vert[b][0] = vert[a][0] + (int)((long)vAB[0] * d_int >> 16);
						vert[b][1] = vert[a][1] + (int)((long)vAB[1] * d_int >> 16);
						vert[b][2] = vert[a][2] + (int)((long)vAB[2] * d_int >> 16);
						
						project(p[0], vert[a]);
						project(p[1], vert[b]);
					}
				}
				
				q = p_count;
				break;
				
			// Both endpoints are clipped: nothing is projected, and p is left as it was.
			case (2):
				q = 0;
				break;
		} //switch
		
		return q;
	}
	
	// returns zero if fully occluded
	public static int clipProjectTriangle(int[] v0, int[] v1, int[] v2) {
		// Clipped points land in the static p, which drawIndexedTri3D reads straight after this
		// call.
		vdist[0] = nearPlane.getDistFromPlane(v0);
		vdist[1] = nearPlane.getDistFromPlane(v1);
		vdist[2] = nearPlane.getDistFromPlane(v2);
		
		int in_front = 0;
		for (int i = 0; i < 3; ++i)
			if (vdist[i] < clipMinZ)
				in_front += 1;
		
		int a, b, c;
		switch (in_front) {
			// all points valid
			case (0):
				project(p[0], v0);
				project(p[1], v1);
				project(p[2], v2);
				
				return 3;
			
			// one point clipped, the triangle becomes a quad
			case (1):
				for (int i = 0; i < 3; ++i) {
					vert[0][i] = v0[i];
					vert[1][i] = v1[i];
					vert[2][i] = v2[i];
				} //for
				
				for (int i = 0; i < 3; ++i) {
					if (vdist[i] < clipMinZ) {
						// a, b, c in this context refer to vert indices
						a = i; b = (a + 1) % 3; c = (a + 2) % 3;
						
						// a is the single clipped vertex, and b and c follow it in winding order,
						// so the quad vAB, b, c, vAC keeps the triangle's orientation.
						vAB[0] = vert[b][0] - vert[a][0];
						vAB[1] = vert[b][1] - vert[a][1];
						vAB[2] = vert[b][2] - vert[a][2];
						
						vAC[0] = vert[c][0] - vert[a][0];
						vAC[1] = vert[c][1] - vert[a][1];
						vAC[2] = vert[c][2] - vert[a][2];
						
						VecMath.norm3d(vAB, vAB);
						VecMath.norm3d(vAC, vAC);
						
						// Here the step goes 1.0 past the crossing toward b and c, which places
						// the new points on the kept side of the plane.
						int d_ab = nearPlane.intersection(vert[a], vAB) + 65536;
						int d_ac = nearPlane.intersection(vert[a], vAC) + 65536;
						
						// vAB and vAC are overwritten with the new points themselves, so the
						// directions are gone after these lines.
						vAB[0] = vert[a][0] + (int)((long)vAB[0] * d_ab >> 16);
						vAB[1] = vert[a][1] + (int)((long)vAB[1] * d_ab >> 16);
						vAB[2] = vert[a][2] + (int)((long)vAB[2] * d_ab >> 16);
						
						vAC[0] = vert[a][0] + (int)((long)vAC[0] * d_ac >> 16);
						vAC[1] = vert[a][1] + (int)((long)vAC[1] * d_ac >> 16);
						vAC[2] = vert[a][2] + (int)((long)vAC[2] * d_ac >> 16);
						
						project(p[0], vAB);
						project(p[1], vert[b]);
						project(p[2], vert[c]);
						project(p[3], vAC);
						
						return 4;
					} //if
				} //for
				
				// Reached only if no vertex matched, which the count rules out; control then falls
				// through to the final return 0.
				break;
				
			// two points clipped, move them onto the near plane
			case (2):
				for (int i = 0; i < 3; ++i) {
					vert[0][i] = v0[i];
					vert[1][i] = v1[i];
					vert[2][i] = v2[i];
				} //for
				
				for (int i = 0; i < 3; ++i) {
					if (vdist[i] >= clipMinZ) {
						// a is the single kept vertex here; b and c are pulled toward it to one
						// unit short of the plane, as in clipProjectLine.
						a = i; b = (a + 1) % 3; c = (a + 2) % 3;
						
						vAB[0] = vert[b][0] - vert[a][0];
						vAB[1] = vert[b][1] - vert[a][1];
						vAB[2] = vert[b][2] - vert[a][2];
						
						vAC[0] = vert[c][0] - vert[a][0];
						vAC[1] = vert[c][1] - vert[a][1];
						vAC[2] = vert[c][2] - vert[a][2];
						
						VecMath.norm3d(vAB, vAB);
						VecMath.norm3d(vAC, vAC);
						
						int d_ab = nearPlane.intersection(vert[a], vAB) - 65536;
						int d_ac = nearPlane.intersection(vert[a], vAC) - 65536;
						
						vert[b][0] = vert[a][0] + (int)((long)vAB[0] * d_ab >> 16);
						vert[b][1] = vert[a][1] + (int)((long)vAB[1] * d_ab >> 16);
						vert[b][2] = vert[a][2] + (int)((long)vAB[2] * d_ab >> 16);
						
						vert[c][0] = vert[a][0] + (int)((long)vAC[0] * d_ac >> 16);
						vert[c][1] = vert[a][1] + (int)((long)vAC[1] * d_ac >> 16);
						vert[c][2] = vert[a][2] + (int)((long)vAC[2] * d_ac >> 16);
						
						project(p[0], vert[a]);
						project(p[1], vert[b]);
						project(p[2], vert[c]);
						
						return 3;
					}
				}
				
				return 0;
			
			// no points are valid
			case (3):
				return 0;
		} //switch
		
		return 0;
	}
	
	/**
	 * Draws only when at least one endpoint is inside [0, renderWidth) x [0, renderHeight); a line
	 * with both ends outside is skipped even if it crosses the screen.
	 */
	public static void drawScreenClippedLine(fgolGraphics g, int x0, int y0, int x1, int y1) {
		if ((x0 >= 0 && x0 < renderWidth && y0 >= 0 && y0 < renderHeight) || (x1 >= 0 && x1 < renderWidth && y1 >= 0 && y1 < renderHeight))
			g.drawLine(x0, y0, x1, y1);
	}
	
	/**
	 * Applies the same inside test to three vertices before handing the triangle to
	 * GfxUtils.drawTriangle.
	 */
	public static void drawScreenClippedTri(fgolGraphics g, int x0, int y0, int x1, int y1, int x2, int y2) {
		if ((x0 >= 0 && x0 < renderWidth && y0 >= 0 && y0 < renderHeight) || (x1 >= 0 && x1 < renderWidth && y1 >= 0 && y1 < renderHeight) || (x2 >= 0 && x2 < renderWidth && y2 >= 0 && y2 < renderHeight)) {
			GfxUtils.drawTriangle(g, x0, y0, x1, y1, x2, y2);
		}
	}
	
	/**
	 * Projects with the current composite matrix into p[0], marks the centre, then draws a circle
	 * whose radius is fp_size scaled by one minus the projected depth.
	 */
	public static void drawPoint3D(fgolGraphics g, int[] pt, int fp_size) {
		project(p[0], pt);
		
		GfxUtils.drawPoint(g, p[0][0] >> 16, p[0][1] >> 16);
		
		int r = (int)((long)fp_size * (65536 - p[0][2]) >> 16);
		// The radius is clamped to 2 to 16 pixels (1 << 17 to 1 << 20 in 16.16) before the shift;
		// for example, fp_size 4.0 at depth 0 stays at 4 pixels.
		if (r < (1<<17))
			r = (1<<17);
		else if (r > (1<<20))
			r = (1<<20);
		
		GfxUtils.drawCircle(g, p[0][0] >> 16, p[0][1] >> 16, r >> 16, 12);
	}
	
	/**
	 * Draws a polyline through line_pts from start up to, but not including, end, two pixels wide.
	 * Points are projected without clipping, and a segment is drawn only when both its ends are
	 * farther than clipMinZ from nearPlane.
	 */
	public static void drawLine3D(fgolGraphics g, int[][] line_pts, int start, int end) {
		int db = 0;
		
		// The clamps make end at least start and start non-negative; with end below start, at most
		// one point is visited, so no segment is drawn.
		if (end < start) {
			end = start;
		} else if (end > line_pts.length) {
			end = line_pts.length;
		}
		
		if (start < 0) {
			start = 0;
		} else if (start > end - 1 && end > 0) {
			start = end - 1;
		}
		
		for (int i = start; i < end; ++i) {
			// p[db] holds the current point and p[1 - db] the previous one; db flips on each pass.
			project(p[db], line_pts[i]);
			near_dist[db] = nearPlane.getDistFromPlane(line_pts[i]);
			
			if (i > start) {
				if (near_dist[db] > clipMinZ && near_dist[1 - db] > clipMinZ) {
					g.drawLine((p[db][0] >> 16) + 0, p[db][1] >> 16, (p[1 - db][0] >> 16) + 0, p[1 - db][1] >> 16);
					// A second line one pixel to the right gives the two-pixel width.
					g.drawLine((p[db][0] >> 16) + 1, p[db][1] >> 16, (p[1 - db][0] >> 16) + 1, p[1 - db][1] >> 16);
				}
			}
			
			p[1 - db][0] = p[db][0];
			p[1 - db][1] = p[db][1];
			
			near_dist[1 - db] = near_dist[db];
			
			db = 1 - db;
		}
	}
	
	private static int[] near_dist = new int[2];
	/**
	 * Treats line_idx as a strip: each consecutive index pair is one segment, clipped through
	 * clipProjectLine and drawn only when both points survive. Indices are used as given, without
	 * clamping, and fewer than two indices draw nothing.
	 */
	public static void drawIndexedLine3D(fgolGraphics g, int[][] line_pts, short[] line_idx) {
		for (int i = 1; i < line_idx.length; ++i) {
			if (clipProjectLine(p, line_pts[line_idx[i - 1]], line_pts[line_idx[i]]) == 2) {
				drawScreenClippedLine(g, (p[0][0] >> 16), p[0][1] >> 16, (p[1][0] >> 16), p[1][1] >> 16);
				// Repeated one pixel to the left for a two-pixel line.
				drawScreenClippedLine(g, (p[0][0] >> 16) - 1, p[0][1] >> 16, (p[1][0] >> 16) - 1, p[1][1] >> 16);
			}
		}
	}
	
	/**
	 * Reads line_idx in groups of three, one triangle each, so its length must be a multiple of
	 * three. Each index is clamped into [0, line_pts.length - 1] before use; for example, -4
	 * becomes 0.
	 */
	public static void drawIndexedTri3D(fgolGraphics g, int[][] line_pts, short[] line_idx) {
		int a, b, c;
		for (int i = 0; i < line_idx.length; i += 3) {
			if (line_idx[i+0] < 0) {
				a = 0;
			} else if (line_idx[i+0] > (line_pts.length - 1)) {
				a = line_pts.length - 1;
			} else {
				a = line_idx[i+0];
			}
			
			if (line_idx[i+1] < 0) {
				b = 0;
			} else if (line_idx[i+1] > (line_pts.length - 1)) {
				b = line_pts.length - 1;
			} else {
				b = line_idx[i+1];
			}
			
			if (line_idx[i + 2] < 0) {
				c = 0;
			} else if (line_idx[i + 2] > (line_pts.length - 1)) {
				c = line_pts.length - 1;
			} else {
				c = line_idx[i + 2];
			}
			
			// 3 for a triangle, 4 for a quad after clipping, 0 if nothing to draw
			int verts = clipProjectTriangle(line_pts[a], line_pts[b], line_pts[c]);
			
			if (verts >= 3) {
				// A clipped quad is drawn as two triangles sharing p[0] and p[2].
				drawScreenClippedTri(g, (p[0][0] >> 16), p[0][1] >> 16, (p[1][0] >> 16), p[1][1] >> 16, (p[2][0] >> 16), p[2][1] >> 16);
				
				if (verts == 4)
					drawScreenClippedTri(g, (p[0][0] >> 16), p[0][1] >> 16, (p[2][0] >> 16), p[2][1] >> 16, (p[3][0] >> 16), p[3][1] >> 16);
			}
		}
	}
}
