package geometry;

import igeo.IVec;

import java.util.ArrayList;

import org.kabeja.dxf.helpers.Point;

import processing.core.PVector;

import remixlab.dandelion.geom.Vec;

public class Vector3D {
	
	// Generic methods
	 public static Vector3D average(Vector3D[] vectorList) {
	
		 Vector3D average = new Vector3D();
		 
		 for (int i=0; i<vectorList.length; i++) {
			 average.x = average.x + vectorList[i].x;
			 average.y = average.y + vectorList[i].y;
			 average.z = average.z + vectorList[i].z;
		 }
		 
		return average.multiplyBy(1.0f/vectorList.length);
	}
	 
		/**
		 * Same mean as average, but for a list. An empty list divides 0 by 0 in float and yields
		 * (NaN, NaN, NaN) rather than throwing.
		 */
		public static Vector3D getMassCentroid(ArrayList <Vector3D> points) {
			float x = 0;
		    float y = 0;
		    float z = 0;
			for (int i = 0; i < points.size(); i++) {
				x = x + points.get(i).x;
				y = y + points.get(i).y;
				z = z + points.get(i).z;
			}
			
			x = x/points.size();
			y = y/points.size();
			z = z/points.size();
			
			Vector3D center = new Vector3D(x,y,z);
			
			return center;
		}
		
		// Intersects the line through lineOrig with direction t with the plane
		// defined by the normal n and the point pOrig. Note that t is scaled in place.
		public static PVector intersectWithPlane(PVector t, PVector lineOrig, PVector n, PVector pOrig) {               
		  // Only the two points are null-checked, so a null t or n still throws. d = ((pOrig -
		  // lineOrig) . n) / (t . n). Example: lineOrig (0,0,0), t (0,0,2), n (0,0,1) and pOrig
		  // (0,0,5) give d = 2.5 and the point (0,0,5). If t is parallel to the plane, t . n is 0
		  // and the result holds Infinity or NaN.
		  if( pOrig != null && lineOrig != null) {
			  PVector diff = PVector.sub(pOrig,lineOrig);
			  float d = diff.dot(n)/t.dot(n);
		      t.mult(d);
		      PVector pIntersect =PVector.add(lineOrig, t);
		      return pIntersect;
		    }  
		  else {
			  return null;  
		    }
		  }
		
		/**
		 * Vector3D variant of the method above. multiplyBy scales t in place here too, so the
		 * caller's direction ends up multiplied by d.
		 */
		public static Vector3D intersectWithPlane(Vector3D t, Vector3D lineOrig, Vector3D n, Vector3D pOrig) {               
			  if( pOrig != null && lineOrig != null) {
				  // subtractFrom returns the caller minus its argument, so diff is pOrig -
				  // lineOrig.
				  Vector3D diff = pOrig.subtractFrom(lineOrig);
				  float d = diff.dot(n)/t.dot(n);
			      Vector3D pIntersect =lineOrig.addTo(t.multiplyBy(d));
			      return pIntersect;
			    }  
			  else {
				  return null;  
			    }
			  }
		
		
		/**
		 * Returns a new unit vector and leaves v unchanged. A zero-length v gives (0,0,0) instead
		 * of NaN components.
		 */
		public final static Vector3D normalize(Vector3D v)
		{
			Vector3D vUnit = new Vector3D();
			
			if (v.length() > 0)
			{
				vUnit.x = v.x() / v.length();
				vUnit.y = v.y() / v.length();
				vUnit.z = v.z() / v.length();
			}
			else
			{
				vUnit.x = 0.0f;
				vUnit.y = 0.0f;
				vUnit.z = 0.0f;
			}
			return vUnit;
		}

		
		/**
		 * Divides by the supplied length instead of measuring v, so the result has unit length
		 * only if length is v's actual length. Example: v (3,4,0) with 5 gives (0.6,0.8,0), and
		 * with 10 gives (0.3,0.4,0). A length of 0 or less gives (0,0,0).
		 */
		public final static Vector3D normalize(Vector3D v, float length)
		{
			Vector3D vUnit = new Vector3D();
			
			if (length > 0)
			{
				vUnit.x = v.x() / length;
				vUnit.y = v.y() / length;
				vUnit.z = v.z() / length;
			}
			else
			{
				vUnit.x = 0.0f;
				vUnit.y = 0.0f;
				vUnit.z = 0.0f;
			}
			return vUnit;
		}
		
		
		/**
		 * Coordinates are cast to float, so any precision beyond float is dropped.
		 */
		public static Vector3D toVector3D(IVec p) {
			Vector3D v = new Vector3D();
			v.set((float) p.x, 
					(float) p.y,
					(float) p.z);
			return v;
			
		}
	    
	    /**
	     * Same float narrowing as the IVec overload.
	     */
	    public static Vector3D toVector3D(Point p) {
			Vector3D v = new Vector3D();
			v.set((float) p.getX(), 
					(float) p.getY(),
					(float) p.getZ());
			return v;
			
		}
	    
	    public static Vector3D toVector3D(PVector p) {
			Vector3D v = new Vector3D();
			v.set(p.x, p.y, p.z);
			return v;
	    }
	    
	    public static Vector3D toVector3D(Vec p) {
			Vector3D v = new Vector3D();
			v.set(p.x(), p.y(), p.z());
			return v;
	    }
	 
	
	// Instance fields 
	
	// needed for component access via index
	public float[] components = new float[3] ;

	/**
	 * x, y and z hold the values. components is refreshed from them only inside getComponent, so
	 * it can lag behind any later change.
	 */
	public float x, y, z;
	
	public Vector3D() {
		x=0;
		y=0;
		z=0;
	}
	
	public Vector3D(final float X, final float Y, final float Z) {
			x = X;
			y = Y;
			z = Z;
	}
	
	/**
	 * Copies the three values, so later changes to p do not affect this vector.
	 */
	public Vector3D (Vector3D p) {
		this.x = p.x;
		this.y = p.y;
		this.z = p.z;
	}


/**
 * This method adds the given xyz coordinates to this Vector
 * @param a x value
 * @param b y value
 * @param c z value
 */
	public final void add(final float a, final float b, final float c) {
	x += a;
	y += b;
	z += c;
	}

/**
 * This method adds the given Vector to this Vector
 * @param p Vector 
 */
	public final void add(final Vector3D p) {
	x += p.x;
	y += p.y;
	z += p.z;
	}

/**
 * This method gets the sum of the given xyz coordinates and this Vector 
 * @param a x value
 * @param b y value
 * @param c z value
 * @return Vector that has the given coordinates added to the caller.
 */
	public final Vector3D addTo(final float a, final float b, final float c) {
	Vector3D v = new Vector3D();
	v.x = x + a;
	v.y = y + b;
	v.z = z + c;
	return v;
	}

/**
 * This method gets the sum of the given Vector and this Vector 
 * @param p Vector 
 * @return Vector3D that is the sum of the two Vectors.
 */
	public final Vector3D addTo(final Vector3D p) {
	Vector3D v = new Vector3D();
	v.x = x + p.x;
	v.y = y + p.y;
	v.z = z + p.z;
	return v;
	}

/**
 * This method adds c to the component indicated by n of the caller, enabling
 * component access by index.
 * @param n index of the component to be altered
 * @param c adds this float
 * 
 *  0 = x;
 *  1 = y;
 *  2 = z;
 */
	public final void addToComponent(final int n, final float c) {
	// An index outside 0..2 is silently ignored, unlike getComponent, which throws.
	if (n == 0) {
	setX(x + c);
	} else if (n == 1) {
	setY(y + c);
	} else if (n == 2) {
	setZ(z + c);
	}
	}

/**
 * Clear components to 0
 */
	public final void clear() {
	x = 0.0f;
	y = 0.0f;
	z = 0.0f;
	}

	//*******************************************************************************************

/**
 * This method ComposeRotationsRV calculates a 1st-order (linear) approximation to the
 * composed rotations with rotation vectors a (the caller) and b.
 * @param b second rotation vector
 * @return composed rotation vector
 */
	public final Vector3D ComposeRotationsRV(Vector3D b) {
		
		Vector3D a = this;
		Vector3D c = new Vector3D();
		float tempfloat;
		int i, j, k;

		// Worked example: a (0.1,0,0) and b (0,0.1,0) give a . b = 0 and a denominator of 1. (b x
		// a)/2 is (0,0,-0.005), so the result is (0.1, 0.1, -0.005). An a . b of exactly 2 divides
		// by zero.
		tempfloat = 1.0f - (a.dot(b) / 2.0f);
	
		// cyclic permutations of the component indices
		for (i = 0; i <= 2; i++) {
	        // j and k are the cyclic successors of i, which turns the expression below into the x,
	        // y and z rows of b x a. The final else is never taken for i in 0..2, but it gives j
	        // and k a value on every path, as Java's definite-assignment rule requires.
	        if (i==0){ j=1;k=2;}
	        else if (i==1){ j=2; k=0;}
	        else if (i==2){ j=0; k=1;}
	        else {j=0;k=0;}
	        c.setComponent(i,(a.getComponent(i) + b.getComponent(i) + 
	          (b.getComponent(j) * a.getComponent(k) - b.getComponent(k) * a.getComponent(j)) / 2) / tempfloat);
	        }
	      return c;
	}

/**
 * 
 *  This method ComposeRotationsRV2 calculates a 2nd-order approximation to the
 * composed rotations with rotation vectors a (the caller) and b.
 * @param b second rotation vector
 * @return composed rotation vector
 */
	public final Vector3D ComposeRotationsRV2(Vector3D b) {
	
		Vector3D a = this;
		Vector3D c = new Vector3D();
		float tempfloat;
		Vector3D d,e,f;
		
		// The result is (a + b - a x b) / (1 - a . b), and an a . b of exactly 1 divides by zero.
		// Example: a (0.1,0,0) and b (0,0.1,0) give (0.1, 0.1, -0.01).
		tempfloat = 1.0f / (1 - a.dot(b));
		
		d = new Vector3D(a.x+b.x, a.y+b.y, a.z+b.z);
		e = new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x); // cross() would normalize a and b
		f = new Vector3D(d.x-e.x, d.y-e.y, d.z-e.z);
				
		c = f.multiply(tempfloat);
		
		return c;
	}

/**
 * This method gets a Vector perpendicular to the plane that the given
 * two Vectors form. Both Vectors are normalized in place first.
 * @param p given Vector
 * @return Perpendicular Vector.
 */
	public final Vector3D cross(final Vector3D p) {
		
	Vector3D v;
	
	// Because both inputs become unit length, the result's length is the sine of the angle between
	// them. Example: (2,0,0) x (0,3,0) gives (0,0,1). A zero input stays zero and yields (0,0,0).
	this.normalize();
	p.normalize();
	
	v = new Vector3D(y * p.z - z * p.y, z * p.x - x * p.z, x * p.y - y * p.x);
	return v;
	
	}

/**Calculates the square of the distance from a given Vector. *
 * @param p given Vector
 * @return Squared distance.
 */
	public final float distanceSquaredTo(final Vector3D p) {
	final float dx = x - p.x;
	final float dy = y - p.y;
	final float dz = z - p.z;
	return dx * dx + dy * dy + dz * dz;
	}

/**Calculates the distance from the given coordinates. *
 * @param x
 * @param y
 * @param z
 * @return Distance.
 */
	 public final float distanceTo(float x, float y, float z) {
	 // The parameters shadow the fields, so this. is needed to reach the vector's own coordinates.
	 float dx = this.x - x;
	 float dy = this.y - y;
	 float dz = this.z - z;
	 return (float)Math.sqrt(dx*dx + dy*dy + dz*dz);
	 }

/**Calculates the distance from a given Vector. *
 * @param p given Vector
 * @return Distance.
 */
	 public final float distanceTo(final Vector3D p) {
	 return (float)Math.sqrt(this.distanceSquaredTo(p));
	 }

/**
 * This method gets the dot product of the given Vector and the
 * caller Vector.
 * @param p given Vector
 * @return dot product of the caller and the given Vector.
 */
	public final float dot(final Vector3D p) {
	return x * p.x + y * p.y + z * p.z;
	}

/**
 * This method gets the component at the given index (0 = x, 1 = y, 2 = z).
 * @param c index of the coordinate to be returned
 * @return the coordinate of the caller.
 */
	 public final float getComponent(int c) {
	  // Refreshes components from x, y and z so the lookup sees current values. An index outside
	  // 0..2 throws ArrayIndexOutOfBoundsException.
	  toArray();  
	  return components[c];
	 }

	  /**
	   * Compares exact float values against each list entry and stops at the first match. An empty
	   * list returns false. NaN never matches, and -0.0f matches 0.0f.
	   */
	  public boolean hasEqualComponentsTo (ArrayList<Vector3D> vectorsList) {
	    boolean foundCoincident=false;  
	    for (int i=0; i<vectorsList.size(); i++ ){
	      if ( (this.x == vectorsList.get(i).x) &&
	           (this.y == vectorsList.get(i).y) &&
	           (this.z == vectorsList.get(i).z)     ) {
	            foundCoincident = true;
	            break;
	      }
	      else
	      foundCoincident = false;
	      
	    }
	    return foundCoincident;
	  }

	  /**
	   * Bounds are strict: a component must lie strictly inside (v - tol, v + tol), so tol 0 never
	   * matches. The single-vector overload uses inclusive bounds. & evaluates every comparison,
	   * which gives the same result as && here.
	   */
	  public boolean hasEqualComponentsTo (ArrayList<Vector3D> vectorsList, float tol) {
	    boolean foundCoincident=false;  
	    for (int i=0; i<vectorsList.size(); i++ ){
	      if ( (this.x > vectorsList.get(i).x - tol &  this.x < vectorsList.get(i).x + tol) &
	           (this.y > vectorsList.get(i).y - tol &  this.y < vectorsList.get(i).y + tol) &
	           (this.z > vectorsList.get(i).z - tol &  this.z < vectorsList.get(i).z + tol)     ) {
	            foundCoincident = true;
	            break;
	      }
	      else
	      foundCoincident = false;
	      
	    }
	    return foundCoincident;
	  }
	  
	  public boolean hasEqualComponentsTo (Vector3D v) {
		  if ( (this.x == v.x) &&
		       (this.y == v.y) &&
		       (this.z == v.z)     ) 
		    return true;
		  else
		    return false;
		}
	  
	  /**
	   * Bounds are inclusive, so tol 0 behaves like the exact comparison.
	   */
	  public boolean hasEqualComponentsTo (Vector3D v, float tol) {
		  if ( (this.x >= v.x - tol &  this.x <= v.x + tol) &
			    (this.y >= v.y - tol &  this.y <= v.y + tol) &
			    (this.z >= v.z - tol &  this.z <= v.z + tol)     ) 
		    return true;
		  else
		    return false;
		}
/**
 * 
 * @return if Vector: v = [ 0.0f, 0.0f, 0.0f] then true
 */
	 public boolean isZero() {
	    // -0.0f counts as zero, and a NaN component makes this false.
	    if ( (this.x == 0.0f) &&
	         (this.y == 0.0f) &&
	         (this.z == 0.0f)     ) 
	      return true;
	    else
	      return false;
	  }
	
/**
 * This method gets the length of the Vector..
 * @return the length of the caller.
 */
	 public final float length() {
	  return (float)Math.sqrt(x * x + y * y + z * z);
	 }

/**
 * This method Returns the magnitude of the vector squared
 * @return the squared length of the caller.
 */
	 public final float lengthSquared() {
	  return (x * x + y * y + z * z);
	 }


/**
 *  This method gets the product of this Vector and the given multiplier.
 *  This method does not alter the values of the caller.
 * @param f float value that will scale the elements if the caller.
 * @return Newly scaled Vector.
 */
	public final Vector3D multiply(final float f) {
		
	Vector3D v = new Vector3D();
	v.x = x * f;
	v.y = y * f;
	v.z = z * f;
	return v;
	}

/**
	 *  This method multiplies the components of the Vectors pairwise.
	 *  The method does not alter the values of the caller.
	 *  @return A new Vector holding the component-wise product.
	 */
		public final Vector3D multiply(final Vector3D v) {
		
		Vector3D newV = new Vector3D();
		
		newV.x = x * v.x();
		newV.y = y * v.y();
		newV.z = z * v.z();	
			
		return newV;
	}

/**
 *  This method scales this vector by a given factor.
 *  The method does alter the values of the caller.
 *  @param f float value that will scale the elements if the caller.
 *  @return The caller modified by the scale.
 */
	public final Vector3D multiplyBy(final float f) {
	// Mutates and returns this so calls can be chained. Use multiply to get a new vector.
	x *= f;
	y *= f;
	z *= f;
	return this;
	}

/**
* This method scales this vector component-wise by a given vector.
*  The method does alter the values of the caller.
*  @param v vector that will scale the elements if the caller.
*  @return The caller modified by the scale.
*/
	public Vector3D multiplyBy(Vector3D v) {
		
		x *= v.x();
		y *= v.y();
		z *= v.z();
		return this;
	}

/**
 *  This method multiplies the components of this vector and a given array of integers.
 *  The method does alter the values of the caller.
 *  @param array integers that will scale the elements if the caller.
 *  @return The caller modified by the scale.
 */
	public Vector3D multiplyByArray(int[] array) {
		
		// The array must have at least three entries, and extra entries are ignored. Integer
		// factors are widened to float.
		x *= array[0];
		y *= array[1];
		z *= array[2];
		return this;
	}
	
/**
 * This method normalizes this Vector to unit length in place.
 */
	public final void normalize() {
	// The length is measured once before any component changes. A zero vector stays (0,0,0) rather
	// than becoming NaN.
	float l = length();
	    
	    if (length() > 0)
	    {
	      x = x() / l;
	      y = y() / l;
	      z = z() / l;
	    }
	    else
	    {
	      x = 0.0f;
	      y = 0.0f;
	      z = 0.0f;
	    }
	}

 /**
  * set x,y,z to this
  * @param X
  * @param Y
  * @param Z
  */
	public final void set(final float X, final float Y, final float Z) {
	x = X;
	y = Y;
	z = Z;
	}
	
 /**
  * 
  * @param p
  */
	public final void set(final Vector3D p) {
	x = p.x;
	y = p.y;
	z = p.z;
	}
	
/**
 * This method sets the component indicated by n, to the value of c.
 * @param n
 * @param c
 */
	public final void setComponent(final int n, final float c) {
	// Indices outside 0..2 are silently ignored.
	if (n == 0) {
	setX(c);
	} else if (n == 1) {
	setY(c);
	} else if (n == 2) {
	setZ(c);
}
}

 /**
  * 
  * @param X
  */
	public final void setX(final float X) {
	x = X;
	}

/**
 * 
 * @param Y
 */
	public final void setY(final float Y) {
	y = Y;
	}

/**
 * 
 * @param Z
 */
	public final void setZ(final float Z) {
	z = Z;
	}

/**
 * This method subtracts the given coordinates from the caller.
 * @param a float x
 * @param b float y
 * @param c float z
 */
	public final void subtract(final float a, final float b, final float c) {
	x -= a;
	y -= b;
	z -= c;
	}	

/**
 * This method subtracts the Vector from the caller.
 * @param p given Vector
 */
	public final void subtract(final Vector3D p) {
	x -= p.x;
	y -= p.y;
	z -= p.z;
	}	

/**
 * This method gets the difference of the caller and the given Vector,
 * without altering the caller.
 * 
 * @param p vector to be subtracted from caller
 * @return new Vector holding caller minus p
 */
	public final Vector3D subtractFrom(final Vector3D p) {
		
	Vector3D v = new Vector3D();
	
	v.x = x - p.x;
	v.y = y - p.y;
	v.z = z - p.z;
	
	return v;
	}	

	private void toArray() {
    components[0] = x;
    components[1] = y;
    components[2] = z;
    }
    
    /**
     * Returns a new PVector, so later changes to this vector do not reach it.
     */
    public PVector toPVector() {
    	
    	PVector p = new PVector();
    	p.set(x, y, z);
    	
        return p;
    }
	
    @Override
	public final String toString() {
        // Example output: (1.0, 2.0, 3.0).
        return "(" + x +", "+y+", "+z+")";
    }
    
    public Vec toVec() {
    	Vec v = new Vec();
    	v.set(x, y, z);
    	return v;
    }
    
    private void toVector() {
    	x = components[0];
    	y = components[1];
    	z = components[2];
    }
    
    /**
 * 
 * @return x
 */
	public final float x() {
	return x;
	}

/**
 * 
 * @return y
 */
	public final float y() {
	return y;
	}

/**
 * 
 * @return z
 */
	public final float z() {
	return z;
	}

}
