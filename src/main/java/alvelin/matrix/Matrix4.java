/*
 * A 4x4 float matrix stored flat, with factories for identity, translation, axis-angle rotation,
 * scale, perspective and a combined transform. The point transform treats a vector as a row vector
 * times the matrix, so translation sits in row 3 and multiply(A, B) applies A first. Rotation and
 * projection go through the MathHelpers tables, so MathHelpers.init must run before them. The raw
 * 16 floats are what the BDF load and save read and write.
 */
package alvelin.matrix;

import bdf.classes.IBdfClassManager;
import bdf.types.BdfObject;

import alvelin.MathHelpers;
import alvelin.vec.Vec3d;

public class Matrix4 implements IBdfClassManager {
	public static final int SIZE = 4;
	/**
	 * Element (x, y) lives at x*4+y.
	 */
	private float[] elements;
	
	public Matrix4() {
		elements = new float[SIZE*SIZE];
	}
	
	public float[] getArray() {
		// Returns the live array, so writes to it change this matrix.
		return elements;
	}
	
	public static Matrix4 identity() {
		Matrix4 mat = new Matrix4();
		for(int i = 0; i < SIZE; i++)
			for(int j = 0; j < SIZE; j++)
				mat.set(i, j, i == j ? 1 : 0);
		return mat;
	}
	
	public static Matrix4 translate(Vec3d vec) {
		return translate(vec.x, vec.y, vec.z);
	}
	
	public static Matrix4 translate(double x, double y, double z) {
		// Row 3 carries the offset: translate(1, 2, 3) applied to (0, 0, 0) gives w = 1 and the
		// point (1, 2, 3).
		Matrix4 result = identity();
		result.set(3, 0, x);
		result.set(3, 1, y);
		result.set(3, 2, z);
		return result;
	}
	
	public static Matrix4 rotate(double angle, double x, double y, double z) {
		Matrix4 result = identity();
		
		// The angle is in degrees, and the axis needs unit length for a pure rotation.
		double angle_rad = Math.toRadians(angle);
		
		double sin = MathHelpers.sin(angle_rad),
				cos = MathHelpers.cos(angle_rad),
				icos = 1.0 - cos;
		
		result.set(0, 0, cos + x*x*icos);
		result.set(0, 1, x*y*icos - z*sin);
		result.set(0, 2, x*z*icos + y*sin);
		
		result.set(1, 0, y*x*icos + z*sin);
		result.set(1, 1, cos + y*y*icos);
		result.set(1, 2, y*z*icos - x*sin);
		
		result.set(2, 0, z*x*icos - y*sin);
		result.set(2, 1, z*y*icos + x*sin);
		result.set(2, 2, cos + z*z*icos);
		
		return result;
	}
	
	public static Matrix4 rotate(double angle, Vec3d axis) {
		return rotate(angle, axis.x, axis.y, axis.z);
	}
	
	public static Matrix4 scale(Vec3d vec) {
		Matrix4 result = identity();
		result.set(0, 0, vec.x);
		result.set(1, 1, vec.y);
		result.set(2, 2, vec.z);
		return result;
	}
	
	public static Matrix4 multiply(Matrix4 mat1, Matrix4 mat2) {
		Matrix4 result = new Matrix4();
		for(int i = 0; i < Matrix4.SIZE; i++)
			for(int j = 0; j < Matrix4.SIZE; j++)
				result.set(i, j, mat1.get(i, 0) * mat2.get(0, j) +
								 mat1.get(i, 1) * mat2.get(1, j) +
								 mat1.get(i, 2) * mat2.get(2, j) +
								 mat1.get(i, 3) * mat2.get(3, j));
		return result;
	}
	
	public static Vec3d multiply(Matrix4 mat, Vec3d vec) {
		double x = (mat.get(0,0) * vec.x) + (mat.get(1,0) * vec.y) + (mat.get(2,0) * vec.z) + mat.get(3,0);
	    double y = (mat.get(0,1) * vec.x) + (mat.get(1,1) * vec.y) + (mat.get(2,1) * vec.z) + mat.get(3,1);
	    double z = (mat.get(0,2) * vec.x) + (mat.get(1,2) * vec.y) + (mat.get(2,2) * vec.z) + mat.get(3,2);
	    double w = (mat.get(0,3) * vec.x) + (mat.get(1,3) * vec.y) + (mat.get(2,3) * vec.z) + mat.get(3,3);    
	    // Perspective divide by w. When w is 0, as for a point at z = 0 under projection, the
	    // result is infinite or NaN.
	    return new Vec3d(x / w, y / w, z / w);
	}
	
	public static Matrix4 transform(Vec3d position, Vec3d rotation, Vec3d scale){
		Matrix4 scaleMatrix = scale(scale);
	    Matrix4 translationMatrix = translate(position);
	    Matrix4 rotationXMatrix = rotate(rotation.x, 1,0,0);
	    Matrix4 rotationYMatrix = rotate(rotation.y, 0,1,0);
	    Matrix4 rotationZMatrix = rotate(rotation.z, 0,0,1);
	    Matrix4 rotationMatrix = multiply(rotationXMatrix, multiply(rotationYMatrix, rotationZMatrix));
	    // Row-vector order: scale first, then the X·Y·Z rotation, then translation.
	    return multiply(multiply(scaleMatrix, rotationMatrix), translationMatrix);
	}
	
	public static Matrix4 projection(double aspect, double fov, double near, double far) {
		// fov is the full angle in degrees and is halved before the tangent.
		double tan = MathHelpers.tan(Math.toRadians(fov/2.0));
		double diff = far - near;
		Matrix4 result = identity();
		result.set(0,0, 1.0 / (aspect * tan));
		result.set(1,1, 1.0 / tan);
		result.set(2,2, -(far + near) / diff);
		result.set(3,2, -(2.0 * far * near) / diff);
		// These two entries make w = -z for a transformed point, which sets up the perspective
		// divide.
		result.set(2,3, -1);
		result.set(3, 3, 0);
		return result;
	}
	
	public void set(int x, int y, double v) {
		set(x,y,(float)v);
	}
	
	public void set(int x, int y, float v) {
		// There is no range check, so only an x*4+y outside 0..15 throws.
		int id = x*SIZE + y;
		
		elements[id] = v;
	}
	
	public double get(int x, int y) {
		int id = x*SIZE + y;
		return elements[id];
	}

	@Override
	public void BdfClassLoad(BdfObject bdf) {
		elements = bdf.getFloatArray();
		// A stored array of the wrong length is replaced by the identity.
		if(elements.length != SIZE*SIZE)
			elements = identity().elements;
	}

	@Override
	public void BdfClassSave(BdfObject bdf) {
		bdf.setFloatArray(elements);
	}
	
	public Matrix4(BdfObject bdf) {
		BdfClassLoad(bdf);
	}
}
