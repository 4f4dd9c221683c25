package tordania.geometry;

import java.io.Serializable;

/**
 * Mutable 3D float vector; the instance methods change it in place while the static ones return
 * new vectors.
 */
public final class Vector3 implements Serializable {
	public float x;
	public float y;
	public float z;

	/**
	 * Constructs a new instance of the Vector3 class with a
	 * default vector of (0,0,0).
	 * 
	 */
	public Vector3() {
		this.x = 0;
		this.y = 0;
		this.z = 0;
	}

	/**
	 * Constructs a new instance of the Vector3 class with parameters.
	 * 
	 * @param x The x coordinate of this vector.
	 * @param y The y coordinate of this vector.
	 * @param z The z coordinate of this vector.
	 */
	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Quick addition of two 3D vectors.
	 * 
	 * @param v1 The first vector
	 * @param v2 The second vector.
	 * @return The sum of the vectors.
	 */
	public static Vector3 add(Vector3 v1, Vector3 v2) {
		// Returns a new vector and leaves both arguments unchanged.
		return new Vector3(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z);
	}

	/**
	 * Quick subtraction of two 3D vectors.
	 * 
	 * @param v1 The first vector.
	 * @param v2 The second vector.
	 * @return The difference of the vectors.
	 */
	public static Vector3 subtract(Vector3 v1, Vector3 v2) {
		return new Vector3(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z);
	}

	/**
	 * Returns the dot product of two 3D vectors.
	 * 
	 * @param v1 Vector 1
	 * @param v2 Vector 2
	 * @return The value of the dot product.
	 */
	public static float dot(Vector3 v1, Vector3 v2) {
		return (v1.x * v2.x) + (v1.y * v2.y) + (v2.z * v1.z);
	}
	
	/**
	 * Returns the distance between two Vector3's as a float.
	 */
	public static float distance(Vector3 v1, Vector3 v2) {
		// Euclidean distance; (0,0,0) to (3,4,0) gives 5.
		return (float)Math.sqrt( (v1.x - v2.x)*(v1.x - v2.x)
								+(v1.y - v2.y)*(v1.y - v2.y)
								+(v1.z - v2.z)*(v1.z - v2.z));
	}
	
	/**
	 * Gets the distance between two vectors on the XZ plane.
	 * 
	 * @return The distance between the vectors, ignoring y.
	 */
	public static float distanceXZ(Vector3 v1, Vector3 v2) {
		// Y is ignored; (0,9,0) to (3,1,4) gives 5.
		return (float)Math.sqrt( (v1.x - v2.x)*(v1.x - v2.x)
				   					+(v1.z - v2.z)*(v1.z - v2.z));
	}

	/**
	 * Normalizes this vector.
	 * 
	 * @note Only if the length or magnitude of this vector is not 0 and not
	 *  1.f will this method operate.
	 */
	public final void normalize() {
		// Length 0 is left alone to avoid dividing by zero, and length 1 is skipped since it is
		// already unit.
		float nlength = (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);

		if (nlength != 0 && nlength != 1)
		{
			// Multiplying by the reciprocal divides only once; (3,0,4) becomes (0.6,0,0.8).
			float nlength2 = 1 / nlength;
			this.x = this.x * nlength2;
			this.y = this.y * nlength2;
			this.z = this.z * nlength2;
		}
	}

	/**
	 * Sets all the values of this vector.
	 * 
	 * @param x X-coord
	 * @param y Y-coord
	 * @param z Z-coord
	 */
	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Sets all the values of this vector.
	 * 
	 * @param v Target Vector
	 */
	public final void set(Vector3 v) {
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}

	/**
	 * Returns the length of this vector.
	 * 
	 * @return The length of this vector.
	 */
	public final float length() {
		return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
	}

	/**
	 * Adds another 3D vector to this vector. The addition is done by adding
	 * their separate elements.
	 * 
	 * @param v Vector to add.
	 */
	public final void add(Vector3 v) {
		this.x = this.x + v.x;
		this.y = this.y + v.y;
		this.z = this.z + v.z;
	}

	/**
	 * Subtracts this vector by the specified one. Subtraction is done by
	 * subtracting their elements.
	 * 
	 * @param v The vector to subtract by.
	 */
	public final void subtract(Vector3 v) {
		this.x = this.x - v.x;
		this.y = this.y - v.y;
		this.z = this.z - v.z;
	}

	/**
	 * Returns a float array that contains the x, y and z of this 
	 * vector in that order.
	 * 
	 * @return 3x1 float array containing the elements of this Vector.
	 */
	public final float[] toArray() {
		// A new array each call, so writing to it does not change the vector.
		return new float[]{x, y, z};
	}

	/**
	 * Clones and returns a new instance of this vector.
	 * 
	 * @return The new instance of a cloned vector.
	 */
	@Override
	public final Object clone() {
		// Builds a new vector instead of calling super.clone, so the class need not implement
		// Cloneable.
		return new Vector3(this.x, this.y, this.z);
	}

	/**
	 * Returns a string representation of this vector with the following format:
	 * x,y,z. The default x,y,z is 0,0,0.
	 * 
	 * @return String representation of this vector.
	 */
	@Override
	public final String toString() {
		return this.x + "," + this.y + "," + this.z;
	}
}
