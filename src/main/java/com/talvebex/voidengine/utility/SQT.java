package com.talvebex.voidengine.utility;

import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

/**
 * This class is responsible for containing a transform consisting of three
 * components. A Scale, Rotation and Translation. The X, Y and Z component of a
 * Vector3 is used to store the Scale and Translation components. The
 * Quaternion's rotation allows for rotations in three dimensions.
 * 
 */
public class SQT {

	public Vector3 Scale;
	public Quaternion Rotate;
	public Vector3 Translate;

	/**
	 * Class constructor initiates the scale to 1, and the rotation and
	 * translation to their defaults
	 * 
	 */
	public SQT() {
		Scale = new Vector3(1.0f, 1.0f, 1.0f);
		Rotate = new Quaternion();
		Translate = new Vector3();
	}

	/**
	 * Class constructor initiates the transform with the specified Scale,
	 * Rotation and Translation components
	 * 
	 * @param scale
	 *            The SQT Scale component
	 * @param rotate
	 *            The SQT Rotation component
	 * @param transform
	 *            The SQT Translation component
	 */
	public SQT(Vector3 scale, Quaternion rotate, Vector3 transform) {
		// These constructors keep the passed objects by reference, unlike SQT(SQT) which copies
		// every component.
		this.Scale = scale;
		this.Rotate = rotate;
		this.Translate = transform;
	}
	
	public SQT(Vector3 scale, Vector3 rotation, Vector3 translate) {
		this.Scale = scale;
		this.Translate = translate;
		this.Rotate = new Quaternion(rotation);
	}

	public SQT(Vector3 scale, float angle, Vector3 rotation, Vector3 translate) {
		this.Scale = scale;
		this.Translate = translate;
		this.Rotate = new Quaternion(rotation, angle);
	}
	
	public SQT(Vector3 scale, Vector3 translate) {
		this.Scale = scale;
		this.Translate = translate;
		this.Rotate = new Quaternion();
	}

	/**
	 * The translation is copied here, while scale and rotation come from the default constructor.
	 */
	public SQT(Vector3 translate) {
		this();
		this.Translate = new Vector3(translate);
	}

	public SQT(float x, float y, float z) {
		this();
		this.Translate.X = x;
		this.Translate.Y = y;
		this.Translate.Z = z;
	}

	public SQT(float scaleX, float scaleY, float scaleZ, float transX,
			float transY, float transZ) {
		this();
		this.Scale.X = scaleX;
		this.Scale.Y = scaleY;
		this.Scale.Z = scaleZ;
		this.Translate.X = transX;
		this.Translate.Y = transY;
		this.Translate.Z = transZ;
	}

	public SQT(SQT rhs) {
		this.Translate = new Vector3(rhs.Translate);
		this.Rotate = new Quaternion(rhs.Rotate);
		this.Scale = new Vector3(rhs.Scale);
	}

	public SQT Copy() {
		return new SQT(this);
	}

	public static SQT FromTranslate(float transX, float transY, float transZ) {
		SQT transform = new SQT();
		transform.Translate.Set(transX, transY, transZ);
		return transform;
	}
    
    public static SQT FromScale(float scaleX, float scaleY, float scaleZ) {
    	SQT transform = new SQT();
        transform.Scale.Set(scaleX, scaleY, scaleZ);
        return transform;
    }
    
    public static SQT FromScaleTranslate(float scaleX, float scaleY, float scaleZ, float transX, float transY, float transZ) {
    	SQT transform = new SQT();
    	transform.Scale.Set(scaleX, scaleY, scaleZ);
    	transform.Translate.Set(transX, transY, transZ);
    	return transform;
    }

	public boolean Equals(SQT rhs) {
		return (Scale.Equals(rhs.Scale) && Rotate.Equals(rhs.Rotate) && Translate
				.Equals(rhs.Translate));
	}

	/**
	 * Copies the components from another SQT
	 * 
	 * @param transform
	 *            The SQT whose components we are copying from
	 */
	public void Set(SQT transform) {
		this.Translate.Set(transform.Translate);
		this.Rotate.Set(transform.Rotate);
		this.Scale.Set(transform.Scale);
	}

	/**
	 * Adds another SQT transform to this transform
	 * 
	 * @param local
	 */
	public void Add(SQT local) {
		// Scale multiplies and translation adds component-wise while rotation composes by
		// quaternion multiplication.
		Vector3.Multiply(Scale, Scale, local.Scale);
		Translate.Add(local.Translate);
		Rotate.Multiply(local.Rotate);
	}
	
	public static SQT Add(SQT result, SQT transform1, SQT transform2) {
		// This static form multiplies the scales, like the instance Add.
		Vector3.Multiply(result.Scale, transform1.Scale, transform2.Scale);
		Vector3.Add(result.Translate, transform1.Translate, transform2.Translate);
		Quaternion.Multiply(result.Rotate, transform1.Rotate, transform2.Rotate);
		return result;
	}

	/*
	 * interp result, start, end, t
	 */
	public static void Interpolate(SQT result, SQT transform1, SQT transform2,
			float percentage) {
		Vector3.LERP(result.Scale, transform1.Scale, transform2.Scale , percentage);
		Vector3.LERP(result.Translate, transform1.Translate, transform2.Translate, percentage);
		// Rotation uses SLERP while scale and translation use linear interpolation.
		Quaternion.SLERP(result.Rotate, transform1.Rotate, transform2.Rotate, percentage);
	}

	/**
	 * These scratch matrices are shared by every SQT, so ToMatrix must not run on several threads
	 * at once.
	 */
	private static Matrix4 mtxScale = new Matrix4();
	private static Matrix4 mtxTranslate = new Matrix4();
	private static Matrix4 mtxRotate = new Matrix4();

	public Matrix4 ToMatrix(Matrix4 matrix) {
		// create matrices
		Matrix4.InitScale(mtxScale, Scale);
		Rotate.ToMatrix(mtxRotate);
		Matrix4.InitTranslate(mtxTranslate, Translate);

		// multiply rotation matrix by scaling matrix
		Matrix4 mtxRS = mtxRotate.Multiply(mtxScale);

		// multiply translate matrix by the result matrix
		matrix.Set(mtxTranslate.Multiply(mtxRS));
		return matrix;
	}

}
