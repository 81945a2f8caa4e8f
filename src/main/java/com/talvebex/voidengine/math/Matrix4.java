package com.talvebex.voidengine.math;

import android.opengl.Matrix;

import com.talvebex.voidengine.utility.SQT;

public class Matrix4
{

    /**
     * These static scratch arrays and vectors are shared by every instance, so calls from several
     * threads at once would overwrite each other's intermediate values.
     */
    private static float[] outVec = new float[4];
    private static float[] outMatrix = new float[16];
    private static float[] inVec = new float[4];
    /**
     * This is a shared, mutable instance. GetArray and the setters can change it, and that change
     * would be seen by every user.
     */
    public static final Matrix4 IDENTITY = new Matrix4();

    private static Vector3 tmpSideVec = new Vector3();
    private static Vector3 tmpInverseTranslateVec = new Vector3();
    private static Vector3 basisVecX = new Vector3();
    private static Vector3 basisVecY = new Vector3();
    private static Vector3 basisVecZ = new Vector3();
    private static Quaternion quaternion = new Quaternion();

    //column major 4x4 matrix
    private float[] matrix;

    /**
     * Starts as the identity, so a new matrix can be multiplied into at once without being set up
     * first.
     */
    public Matrix4()
    {
        matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);

    }

    /**
     * Copies the values of m into a fresh array, so later changes to either matrix do not affect
     * the other.
     */
    public Matrix4(Matrix4 m)
    {
        matrix = new float[16];
        matrix[0] = m.GetArray()[0];
        matrix[4] = m.GetArray()[4];
        matrix[8] = m.GetArray()[8];
        matrix[12] = m.GetArray()[12];
        matrix[1] = m.GetArray()[1];
        matrix[5] = m.GetArray()[5];
        matrix[9] = m.GetArray()[9];
        matrix[13] = m.GetArray()[13];
        matrix[2] = m.GetArray()[2];
        matrix[6] = m.GetArray()[6];
        matrix[10] = m.GetArray()[10];
        matrix[14] = m.GetArray()[14];
        matrix[3] = m.GetArray()[3];
        matrix[7] = m.GetArray()[7];
        matrix[11] = m.GetArray()[11];
        matrix[15] = m.GetArray()[15];
    }


    /**
     * Packs each matrix's 16 floats in storage order, so matrix i fills slots i*16 to i*16+15 and
     * the result has length 16 * matrices.length. An empty input gives an empty array.
     */
    public static float[] CreateGLMatrixArray(Matrix4[] matrices)
    {
        float[] matrixfloatArray = new float[matrices.length * 16];
        int i = 0;
        for (Matrix4 matrix : matrices)
        {
            for (int j = 0; j < 16; j++)
            {
                // Get_ij reads element (i-1)*4 + (j-1) of the column-major array, so the first
                // index names the column. This is why the translation sits at _41, _42 and _43.
                matrixfloatArray[i * 16 + 0] = matrix.Get_11();
                matrixfloatArray[i * 16 + 1] = matrix.Get_12();
                matrixfloatArray[i * 16 + 2] = matrix.Get_13();
                matrixfloatArray[i * 16 + 3] = matrix.Get_14();
                matrixfloatArray[i * 16 + 4] = matrix.Get_21();
                matrixfloatArray[i * 16 + 5] = matrix.Get_22();
                matrixfloatArray[i * 16 + 6] = matrix.Get_23();
                matrixfloatArray[i * 16 + 7] = matrix.Get_24();
                matrixfloatArray[i * 16 + 8] = matrix.Get_31();
                matrixfloatArray[i * 16 + 9] = matrix.Get_32();
                matrixfloatArray[i * 16 + 10] = matrix.Get_33();
                matrixfloatArray[i * 16 + 11] = matrix.Get_34();
                matrixfloatArray[i * 16 + 12] = matrix.Get_41();
                matrixfloatArray[i * 16 + 13] = matrix.Get_42();
                matrixfloatArray[i * 16 + 14] = matrix.Get_43();
                matrixfloatArray[i * 16 + 15] = matrix.Get_44();
            }
            i++;
        }
        return matrixfloatArray;
    }

    /**
     * Used to multiply this matrix to the passed in rhs matrix
     * @param rhsMatrix Right hand side matrix to multiply by
     * @return this matrix multiplied by rhs matrix
     */
    public Matrix4 Multiply(Matrix4 rhsMatrix)
    {
        //multiply into a scratch buffer, then copy the product back into this matrix
        Matrix.multiplyMM(outMatrix, 0, matrix, 0, rhsMatrix.matrix, 0);
        // multiplyMM is not defined when its output overlaps an input, so the product goes to the
        // scratch array first and is then copied back into this matrix.
        matrix[0] = outMatrix[0];
        matrix[1] = outMatrix[1];
        matrix[2] = outMatrix[2];
        matrix[3] = outMatrix[3];
        matrix[4] = outMatrix[4];
        matrix[5] = outMatrix[5];
        matrix[6] = outMatrix[6];
        matrix[7] = outMatrix[7];
        matrix[8] = outMatrix[8];
        matrix[9] = outMatrix[9];
        matrix[10] = outMatrix[10];
        matrix[11] = outMatrix[11];
        matrix[12] = outMatrix[12];
        matrix[13] = outMatrix[13];
        matrix[14] = outMatrix[14];
        matrix[15] = outMatrix[15];
        return this;
    }

    /**
     * Multiply the two passed in matrices (lhsMatrix * rhsMatrix)
     * @param resultMatrix The resultant matrix
     * @param lhsMatrix Left hand side matrix
     * @param rhsMatrix Right hand side matrix to multiply by
     * @return product of lhsMatrix * rhsMatrix
     */
    public static Matrix4 Multiply(Matrix4 resultMatrix, Matrix4 lhsMatrix, Matrix4 rhsMatrix)
    {
        // resultMatrix must be a different object from lhsMatrix and rhsMatrix, because multiplyMM
        // writes straight into its array.
        Matrix.multiplyMM(resultMatrix.matrix, 0, lhsMatrix.matrix, 0, rhsMatrix.matrix, 0);
        return resultMatrix;
    }

    /**
     * Transform a point (w = 1) by this matrix, in place
     */
    public Vector3 TransformCoordVec(Vector3 vec3)
    {
        //must pad end of vector
        inVec[0] = vec3.X;
        // w = 1 picks up the translation column. The resulting w is dropped with no divide, so
        // this is only right for affine matrices.
        inVec[1] = vec3.Y;
        inVec[2] = vec3.Z;
        inVec[3] = 1.0f;
        Matrix.multiplyMV(outVec, 0, matrix, 0, inVec, 0);
        vec3.X = outVec[0];
        vec3.Y = outVec[1];
        vec3.Z = outVec[2];
        return vec3;
    }

    /**
     * Transform a direction (w = 0) by this matrix, in place
     */
    public Vector3 TransformNormalVec(Vector3 vec3)
    {
        //must pad end of vector
        inVec[0] = vec3.X;
        // w = 0 ignores the translation, so only rotation and scale act on the direction. The
        // result is not renormalized.
        inVec[1] = vec3.Y;
        inVec[2] = vec3.Z;
        inVec[3] = 0.0f;
        Matrix.multiplyMV(outVec, 0, matrix, 0, inVec, 0);
        vec3.X = outVec[0];
        vec3.Y = outVec[1];
        vec3.Z = outVec[2];
        return vec3;
    }

    public static Matrix4 InitTranslate(Matrix4 mtxTranslate, Vector3 translation)
    {
        // Resets the matrix to identity before writing elements 12 to 14, so no old rotation or
        // scale survives.
        Matrix4.Identity( mtxTranslate);
        mtxTranslate.Set_41(translation.X);
        mtxTranslate.Set_42(translation.Y);
        mtxTranslate.Set_43(translation.Z);
        return mtxTranslate;
    }

    public static Matrix4 InitTranslate(Matrix4 mtxTranslate, float x, float y, float z)
    {
        Matrix4.Identity( mtxTranslate);
        mtxTranslate.Set_41(x);
        mtxTranslate.Set_42(y);
        mtxTranslate.Set_43(z);
        return mtxTranslate;
    }

    /**
     * Initialize rotation matrix from angle and axis
     * @param mtxRotate Matrix that contains initialize rotation matrix
     * @param angle Rotation angle in degrees
     * @param axis  Axis to rotate around
     * @return Matrix that contains initialize rotation matrix
     */
    public static Matrix4 InitRotate(Matrix4 mtxRotate, float angle, Vector3 axis)
    {
        Matrix4.Identity( mtxRotate);
        // setRotateM overwrites all 16 elements. The angle is in degrees.
        Matrix.setRotateM(mtxRotate.GetArray(), 0, angle, axis.X, axis.Y, axis.Z);
        return mtxRotate;
    }

    /**
     * Generate rotation matrix from xyz euler angles.
     * Only the upper 3x3 rotation part of mtxRotate is written.
     * @param mtxRotate Matrix to place resultant rotation matrix
     * @param x Angle in degrees to rotate around the X-axis
     * @param y Angle in degrees to rotate around the Y-axis
     * @param z Angle in degrees to rotate around the Z-axis
     * @return mtxRotate which is matrix with resultant rotation matrix
     */
    public static Matrix4 InitRotateEulerXYZ(Matrix4 mtxRotate, float x, float y, float z)
    {
        float radX = MathHelper.DegreesToRadians(x);
        float radY = MathHelper.DegreesToRadians(y);
        float radZ = MathHelper.DegreesToRadians(z);

        // Only elements 0-2, 4-6 and 8-10 are written. The translation column and the fourth row
        // keep whatever mtxRotate held before.
        mtxRotate.matrix[0] = MathHelper.Cos(radZ) * MathHelper.Cos(radY);
        mtxRotate.matrix[1] = MathHelper.Sin(radZ) * MathHelper.Cos(radX) + MathHelper.Cos(radZ) * MathHelper.Sin(radY) * MathHelper.Sin(radX);
        mtxRotate.matrix[2] = MathHelper.Sin(radZ) * MathHelper.Sin(radX) - MathHelper.Cos(radZ) * MathHelper.Sin(radY) * MathHelper.Cos(radX);

        mtxRotate.matrix[4] = -MathHelper.Cos(radY) * MathHelper.Sin(radZ);
        mtxRotate.matrix[5] = MathHelper.Cos(radZ) * MathHelper.Cos(radX) - MathHelper.Sin(radZ) * MathHelper.Sin(radY) * MathHelper.Sin(radX);
        mtxRotate.matrix[6] = MathHelper.Cos(radZ) * MathHelper.Sin(radX) + MathHelper.Sin(radZ) * MathHelper.Sin(radY) * MathHelper.Cos(radX);

        mtxRotate.matrix[8] = MathHelper.Sin(radY);
        mtxRotate.matrix[9] = -(MathHelper.Cos(radY) * MathHelper.Sin(radX));
        mtxRotate.matrix[10] = MathHelper.Cos(radY) * MathHelper.Cos(radX);
        return mtxRotate;
    }

    /**
     * Initialize scale matrix with x, y and z elements of vector
     * @param mtxScale Matrix that contains initialize scale matrix
     * @param scale Vector containing amount to scale by (x, y, z)
     * @return mtxScale which is matrix with scale components placed in x, y, z array elements
     */
    public static Matrix4 InitScale(Matrix4 mtxScale, Vector3 scale)
    {
        // Starts from identity, then writes the scale onto the diagonal.
        Matrix4.Identity( mtxScale);
        mtxScale.GetArray()[0] = scale.X;
        mtxScale.GetArray()[5] = scale.Y;
        mtxScale.GetArray()[10] = scale.Z;
        return mtxScale;
    }

    public static Matrix4 InitScale(Matrix4 mtxScale, float scaleX, float scaleY, float scaleZ)
    {
        Matrix4.Identity( mtxScale);
        mtxScale.GetArray()[0] = scaleX;
        mtxScale.GetArray()[5] = scaleY;
        mtxScale.GetArray()[10] = scaleZ;
        return mtxScale;
    }

    /**
     * Get the rotation of this matrix as angle and axis
     * @param angleAxis out parameter, will contain the angle and axis
     * @return the angleAxis parameter sent in
     */
    public AngleAxis GetAngleAxis(AngleAxis angleAxis)
    {
        // Writes into the shared static quaternion. The axis comes from quaternion.GetAxis and is
        // stored in angleAxis as returned.
        ToQuaternion( quaternion);
        angleAxis.Angle = quaternion.GetAngle();
        angleAxis.Axis = quaternion.GetAxis();
        return angleAxis;
    }

    public Quaternion ToQuaternion(Quaternion quaternion)
    {
        //diagonal
        float s;
        float w;
        float x;
        float  y;
        float z;
        // The branches pick the largest of trace, _11, _22 and _33, which keeps s well away from
        // zero before it is used as a divisor. For the identity, trace = 3, s = 2 * sqrt(4) = 4
        // and w = 1, giving (0, 0, 0, 1).
        float trace = Trace();
        if (trace > 0)
        {
            s = (float)(2.0* Math.sqrt(trace + 1.0));
            w = s * 0.25f;
            x = (Get_32() - Get_23()) / s;
            y = (Get_13() - Get_31()) / s;
            z = ( Get_21() - Get_12())/ s;
            return quaternion.Set(x,y,z,w);

        }
        else if (Get_11() > Get_22() & Get_11() > Get_33())
        {
            // Used when _11 is the largest diagonal element. This branch computes x from s
            // directly and the other components from sums of the off-diagonal pairs.
            s = (float)(2.0 * Math.sqrt(1.0 + Get_11() - Get_22() - Get_33()));
            w = (Get_32() - Get_23()) / s;
            x = s * 0.25f;
            y = (Get_12() + Get_21()) / s;
            z = (Get_13() + Get_31()) / s;
            return quaternion.Set(x,y,z,w);
        }
        else if (Get_22() > Get_33())
        {
            s = (float)(2.0 * Math.sqrt(1.0 + Get_22() - Get_11() - Get_33()));
            w = (Get_13() - Get_31()) / s;
            x = (Get_12() + Get_21()) / s;
            y = 0.25f * s;
            z = (Get_23() + Get_32()) / s;
            return quaternion.Set(x,y,z,w);}
        else
        {
            s = (float)(2.0 * Math.sqrt(1.0 + Get_33() - Get_11() - Get_22()));
            w = (Get_21() - Get_12()) / s;
            x = (Get_13() + Get_31()) / s;
            y = (Get_23() + Get_32()) / s;
            z = 0.25f * s;
            return quaternion.Set(x,y,z,w);
        }
    }

    /**
     * Extract xyz euler angles from a rotation matrix (rotation around xyz axis).
     * @return Vector3 containing the X, Y and Z euler angles in degrees
     */
    public Vector3 GetEulerAngles()
    {
        float xAngle = 0.0f;
        float yAngle = 0.0f;
        float zAngle = 0.0f;

        // When _31 is exactly +1 or -1, Y is at plus or minus 90 degrees and X and Z rotate about
        // the same axis. Z is then fixed at 0 and the whole angle goes to X. For a 90 degree Y
        // rotation, _31 = 1, so Y = 90.
        if (Get_31() < 1)
        {
            if (Get_31() > -1)
            {
                yAngle = (float)Math.asin(Get_31());
                xAngle = (float)Math.atan2(-Get_32(), Get_33());
                zAngle = (float)Math.atan2(-Get_21(), Get_11());
            }
            else // r02 = −1
            {
                yAngle = -MathHelper.PI / 2;
                xAngle = (float)-Math.atan2(Get_12(), Get_22());
                zAngle = 0;
            }
        }
        else // r02 = +1
        {
            yAngle = MathHelper.PI / 2;
            xAngle = (float)Math.atan2(Get_12(), Get_22());
            zAngle = 0;
        }

        // The angles are computed in radians and returned in degrees, in a newly allocated vector.
        xAngle = MathHelper.RadiansToDegrees(xAngle);
        yAngle = MathHelper.RadiansToDegrees(yAngle);
        zAngle = MathHelper.RadiansToDegrees(zAngle);
        return new Vector3(xAngle, yAngle, zAngle);

    }

    public float Trace()
    {
        return Get_11() + Get_22() + Get_33();
    }

    /**
     * Writes the eye position into elements 12 to 14 and the basis into the upper 3x3. The fourth
     * row elements 3, 7, 11 and 15 are not touched, so the caller must set them.
     */
    public static Matrix4 InitLookAt(Matrix4 mtxLookAt, Vector3 eyeVec, Vector3 losVec, Vector3 upVec)
    {
        mtxLookAt.Set_41(eyeVec.X);
        mtxLookAt.Set_42(eyeVec.Y);
        mtxLookAt.Set_43(eyeVec.Z);

        // The side vector is the cross product of the unnormalized line-of-sight and up vectors,
        // and is normalized afterwards. losVec and upVec are normalized in place, so the caller's
        // vectors change.
        Vector3.Cross(tmpSideVec, losVec, upVec);
        tmpSideVec.Normalize();
        losVec.Normalize();
        upVec.Normalize();

        //rotation
        mtxLookAt.Set_11(tmpSideVec.X);
        mtxLookAt.Set_12(tmpSideVec.Y);
        mtxLookAt.Set_13(tmpSideVec.Z);

        mtxLookAt.Set_21(upVec.X);
        mtxLookAt.Set_22(upVec.Y);
        mtxLookAt.Set_23(upVec.Z);

        mtxLookAt.Set_31(losVec.X);
        mtxLookAt.Set_32(losVec.Y);
        mtxLookAt.Set_33(losVec.Z);

        return mtxLookAt;
    }

    /**
     * Overwrites all 16 elements of m.
     */
    public static void Identity(Matrix4 m)
    {
        Matrix.setIdentityM(m.GetArray(), 0);
    }

    public void Set_11(float e) {  matrix[0] = e; }
    public void Set_12(float e) {  matrix[1] = e; }
    public void Set_13(float e) {  matrix[2] = e; }
    public void Set_14(float e) {  matrix[3] = e; }

    public void Set_21(float e) {  matrix[4] = e; }
    public void Set_22(float e) {  matrix[5] = e; }
    public void Set_23(float e) {  matrix[6] = e; }
    public void Set_24(float e) {  matrix[7] = e; }

    public void Set_31(float e) {  matrix[8] = e; }
    public void Set_32(float e) {  matrix[9] = e; }
    public void Set_33(float e) {  matrix[10] = e; }
    public void Set_34(float e) {  matrix[11] = e; }

    public void Set_41(float e) {  matrix[12] = e; }
    public void Set_42(float e) {  matrix[13] = e; }
    public void Set_43(float e) {  matrix[14] = e; }
    public void Set_44(float e) {  matrix[15] = e; }

    public float Get_11(){ return matrix[0]; }
    public float Get_12(){ return matrix[1]; }
    public float Get_13(){ return matrix[2]; }
    public float Get_14(){ return matrix[3]; }

    public float Get_21(){ return matrix[4]; }
    public float Get_22(){ return matrix[5]; }
    public float Get_23(){ return matrix[6]; }
    public float Get_24(){ return matrix[7]; }

    public float Get_31(){ return matrix[8]; }
    public float Get_32(){ return matrix[9]; }
    public float Get_33(){ return matrix[10]; }
    public float Get_34(){ return matrix[11]; }

    public float Get_41(){ return matrix[12]; }
    public float Get_42(){ return matrix[13]; }
    public float Get_43(){ return matrix[14]; }
    public float Get_44(){ return matrix[15]; }

    public void Set(Matrix4 rhs)
    {
        matrix[0] = rhs.matrix[0];
        matrix[1] = rhs.matrix[1];
        matrix[2] = rhs.matrix[2];
        matrix[3] = rhs.matrix[3];

        matrix[4] = rhs.matrix[4];
        matrix[5] = rhs.matrix[5];
        matrix[6] = rhs.matrix[6];
        matrix[7] = rhs.matrix[7];

        matrix[8] = rhs.matrix[8];
        matrix[9] = rhs.matrix[9];
        matrix[10] = rhs.matrix[10];
        matrix[11] = rhs.matrix[11];

        matrix[12] = rhs.matrix[12];
        matrix[13] = rhs.matrix[13];
        matrix[14] = rhs.matrix[14];
        matrix[15] = rhs.matrix[15];
    }

    /**
     * Get translation vector out of matrix
     * @param vecT out parameter, will contain translation vector
     * @return the vecT parameter sent in, which now contains the translation vector.
     */
    public Vector3 GetTranslationVector(Vector3 vecT)
    {
        vecT.X = Get_41();
        vecT.Y = Get_42();
        vecT.Z = Get_43();
        return vecT;
    }

    /**
     * Get scale vector from matrix
     * @param vecS out parameter, will contain scale vector
     * @return the vecS parameter sent in, which now contains the scale vector
     */
    public Vector3 GetScaleVector(Vector3 vecS)
    {
        // Each scale component is the length of one basis column. For example, a uniform scale of
        // 2 with any rotation gives (2, 2, 2). This only holds when there is no shear.
        vecS.X = Vector3.Magnitude(Get_11(), Get_12(), Get_13());
        vecS.Y = Vector3.Magnitude( Get_21(), Get_22(), Get_23());
        vecS.Z = Vector3.Magnitude( Get_31(), Get_32(), Get_33());
        return vecS;
    }

    /**
     * Get basis vector X from matrix
     * @param vec out parameter, the basis vector will be stored in this parameter
     * @return the vec parameter sent in, that will have the basis vector X stored in it
     */
    public Vector3 GetBasisXVector(Vector3 vec)
    {
        vec.X = Get_11();
        vec.Y = Get_12();
        vec.Z = Get_13();
        return vec;
    }

    /**
     * Get basis vector Y from matrix
     * @param vec out parameter, the basis vector will be stored in this parameter
     */
    public Vector3 GetBasisYVector(Vector3 vec)
    {
        vec.X = Get_21();
        vec.Y = Get_22();
        vec.Z = Get_23();
        return vec;
    }

    /**
     * Get basis vector Z from matrix
     * @param vec out parameter, the basis vector will be stored in this parameter
     */
    public Vector3 GetBasisZVector(Vector3 vec)
    {
        vec.X = Get_31();
        vec.Y = Get_32();
        vec.Z = Get_33();
        return vec;
    }

    public SQT ToSQT(SQT sqt)
    {
        // The rotation is taken from the 3x3 block as it stands, with the scale still in it.
        GetScaleVector( sqt.Scale);
        ToQuaternion( sqt.Rotate);
        GetTranslationVector( sqt.Translate);
        return sqt;

    }

    /**
     * Ensure matrix has orthonormal basis
     */
    public void OrthoNormalizeBasis()
    {

        // The returned vectors are the shared static basis vectors, so they are only valid until
        // the next call.
        Vector3 sideVec = GetBasisXVector(basisVecX);
        Vector3 upVec = GetBasisYVector(basisVecY);
        Vector3 lookVec = GetBasisZVector(basisVecZ);

        // Order matters. Y keeps its direction, Z is rebuilt as X cross Y, and X is then rebuilt
        // as Y cross Z. This makes all three vectors perpendicular, with Y favoured.
        upVec.Normalize();
        Vector3.Cross(lookVec, sideVec, upVec);
        lookVec.Normalize();
        Vector3.Cross(sideVec, upVec, lookVec);
        sideVec.Normalize();
        Set_11(sideVec.X);
        Set_12(sideVec.Y);
        Set_13(sideVec.Z);

        Set_21(upVec.X);
        Set_22(upVec.Y);
        Set_23(upVec.Z);

        Set_31(lookVec.X);
        Set_32(lookVec.Y);
        Set_33(lookVec.Z);
    }

    public Matrix4 Transpose()
    {
        // Swaps the six off-diagonal pairs in place. The diagonal elements 0, 5, 10 and 15 stay
        // where they are.
        float temp = matrix[1];
        matrix[1] = matrix[4];
        matrix[4] = temp;

        temp = matrix[2];
        matrix[2] = matrix[8];
        matrix[8] = temp;

        temp = matrix[6];
        matrix[6] = matrix[9];
        matrix[9] = temp;

        temp = matrix[3];
        matrix[3] = matrix[12];
        matrix[12] = temp;

        temp = matrix[7];
        matrix[7] = matrix[13];
        matrix[13] = temp;

        temp = matrix[11];
        matrix[11] = matrix[14];
        matrix[14] = temp;

        return this;
    }

    /**
     * Calculate inverse of the passed in rigid (rotation and translation) matrix and put in mtxInverse
     */
    public static Matrix4 Inverse(Matrix4 mtxInverse, Matrix4 matrix)
    {
        //duplicate matrix to out
        mtxInverse.Set(matrix);
        //transpose out in place
        mtxInverse.Transpose();

        //negate the translation part and rotate it
        //first zero translation matrix
        mtxInverse.matrix[12] = 0;
        mtxInverse.matrix[13] = 0;
        mtxInverse.matrix[14] = 0;
        mtxInverse.matrix[15] = 1;

        //negated translation of the source matrix
        tmpInverseTranslateVec.X = -matrix.matrix[12];
        tmpInverseTranslateVec.Y = -matrix.matrix[13];
        tmpInverseTranslateVec.Z = -matrix.matrix[14];

        //rotate it by the transposed rotation
        tmpInverseTranslateVec = mtxInverse.TransformCoordVec(tmpInverseTranslateVec);
        mtxInverse.matrix[12] = tmpInverseTranslateVec.X;
        mtxInverse.matrix[13] = tmpInverseTranslateVec.Y;
        mtxInverse.matrix[14] = tmpInverseTranslateVec.Z;

        //reset the projective part of the inverse matrix
        mtxInverse.matrix[3] = 0;
        mtxInverse.matrix[7] = mtxInverse.matrix[11] = 0;
        mtxInverse.matrix[15] = 1;

        return mtxInverse;
    }

    /**
     * Return float array containing column major matrix components
     */
    public float[] GetArray()
    {
        // Returns the backing array itself, so writes to it change this matrix.
        return matrix;
    }

    /**
     * Returns a new matrix and does not change lhs or rhs. Each element is interpolated on its
     * own, so rotations in between are not orthonormal.
     */
    public static Matrix4 LERP(Matrix4 lhs, Matrix4 rhs, float t)
    {
        // t is limited to the range 0 to 1, so values outside it give lhs or rhs rather than
        // extrapolating.
        float clampedT = MathHelper.Clamp(0.0f, 1.0f, t);

        Matrix4 result = new Matrix4();

        //row 1
        if(MathHelper.Tolerance(lhs.Get_11(), rhs.Get_11(), 0.005f))
        {
            result.Set_11(lhs.Get_11());
        }
        else
        {
            result.Set_11(MathHelper.LERP(lhs.Get_11(), rhs.Get_11(), clampedT));
        }

        if(MathHelper.Tolerance(lhs.Get_12(), rhs.Get_12(), 0.005f))
        {
            result.Set_12(lhs.Get_12());
        }
        else
        {
            result.Set_12(MathHelper.LERP(lhs.Get_12(), rhs.Get_12(), clampedT));
        }

        if(MathHelper.Tolerance(lhs.Get_13(), rhs.Get_13(), 0.005f))
        {
            result.Set_13(lhs.Get_13());
        }
        else
        {
            result.Set_13(MathHelper.LERP(lhs.Get_13(), rhs.Get_13(), clampedT));
        }

        if(MathHelper.Tolerance(lhs.Get_14(), rhs.Get_14(), 0.005f))
        {
            result.Set_14(lhs.Get_14());
        }
        else
        {
            result.Set_14(MathHelper.LERP(lhs.Get_14(), rhs.Get_14(), clampedT));
        }

        //row 2
        if(MathHelper.Tolerance(lhs.Get_21(), rhs.Get_21(), 0.005f))
        {
            result.Set_21(lhs.Get_21());
        }
        else
        {
            result.Set_21(MathHelper.LERP(lhs.Get_21(), rhs.Get_21(), clampedT));
        }

        if(MathHelper.Tolerance(lhs.Get_22(), rhs.Get_22(), 0.005f))
        {
            result.Set_22(lhs.Get_22());
        }
        else
        {
            result.Set_22(MathHelper.LERP(lhs.Get_22(), rhs.Get_22(), clampedT));
        }

        if(MathHelper.Tolerance(lhs.Get_23(), rhs.Get_23(), 0.005f))
        {
            result.Set_23(lhs.Get_23());
        }
        else
        {
            result.Set_23(MathHelper.LERP(lhs.Get_23(), rhs.Get_23(), clampedT));
        }

        if(MathHelper.Tolerance(lhs.Get_24(), rhs.Get_24(), 0.005f))
        {
            result.Set_24(lhs.Get_24());
        }
        else
        {
            result.Set_24(MathHelper.LERP(lhs.Get_24(), rhs.Get_24(), clampedT));
        }

        //row 3
        if(MathHelper.Tolerance(lhs.Get_31(), rhs.Get_31(), 0.005f))
        {
            result.Set_31(lhs.Get_31());
        }
        else
        {
            result.Set_31(MathHelper.LERP(lhs.Get_31(), rhs.Get_31(), clampedT));
        }
        if(MathHelper.Tolerance(lhs.Get_32(), rhs.Get_32(), 0.005f))
        {
            result.Set_32(lhs.Get_32());
        }
        else
        {
            result.Set_32(MathHelper.LERP(lhs.Get_32(), rhs.Get_32(), clampedT));
        }
        if(MathHelper.Tolerance(lhs.Get_33(), rhs.Get_33(), 0.005f))
        {
            result.Set_33(lhs.Get_33());
        }
        else
        {
            result.Set_33(MathHelper.LERP(lhs.Get_33(), rhs.Get_33(), clampedT));
        }
        if(MathHelper.Tolerance(lhs.Get_34(), rhs.Get_34(), 0.005f))
        {
            result.Set_34(lhs.Get_34());
        }
        else
        {
            result.Set_34(MathHelper.LERP(lhs.Get_34(), rhs.Get_34(), clampedT));
        }

        //row 4
        if(MathHelper.Tolerance(lhs.Get_41(), rhs.Get_41(), 0.005f))
        {
            result.Set_41(lhs.Get_41());
        }
        else
        {
            result.Set_41(MathHelper.LERP(lhs.Get_41(), rhs.Get_41(), clampedT));
        }
        if(MathHelper.Tolerance(lhs.Get_42(), rhs.Get_42(), 0.005f))
        {
            result.Set_42(lhs.Get_42());
        }
        else
        {
            result.Set_42(MathHelper.LERP(lhs.Get_42(), rhs.Get_42(), clampedT));
        }
        if(MathHelper.Tolerance(lhs.Get_43(), rhs.Get_43(), 0.005f))
        {
            result.Set_43(lhs.Get_43());
        }
        else
        {
            result.Set_43(MathHelper.LERP(lhs.Get_43(), rhs.Get_43(), clampedT));
        }
        if(MathHelper.Tolerance(lhs.Get_44(), rhs.Get_44(), 0.005f))
        {
            result.Set_44(lhs.Get_44());
        }
        else
        {
            result.Set_44(MathHelper.LERP(lhs.Get_44(), rhs.Get_44(), clampedT));
        }

        return result;

    }
    public String ToString()
    {
        return " 11 = " +Get_11() + " 12 = " +Get_12() + " 13 = " +Get_13()+" 14 = " +Get_14()+
                " 21 = " +Get_21() + " 22 = " +Get_22() + " 23 = "+Get_23()+" 24 = "+Get_24()+
                " 31 = " +Get_31() + " 32 = "+Get_32()+" 33 = "+Get_33()+" 34 = "+Get_34()+
                " 41 = "+Get_41() + " 42 = "+Get_42()+" 43 = "+Get_43()+" 44 = "+Get_44() ;
    }



}
