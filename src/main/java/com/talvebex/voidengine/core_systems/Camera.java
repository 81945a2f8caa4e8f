package com.talvebex.voidengine.core_systems;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Plane;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;

public class Camera {
    public static final int ORTHOGONAL = 0;
    public static final int PERSPECTIVE = 1;

    public static final int FRUSTUM_OUTSIDE = 5;
    public static final int FRUSTUM_INSIDE = 6;
    public static final int FRUSTUM_INTERSECT = 7;

    /**
     * Number of incremental rotations allowed before the world and view bases are orthonormalized
     * again. UpdateViewData compares against the literal 10000 rather than this constant.
     */
    private static final int VECTOR_REGENERATION_MARK = 10000;

    /**
     * These static scratch objects are shared by every Camera instance, so the methods that use
     * them are not reentrant and not thread safe.
     */
    private static Matrix4 rotMatrix = new Matrix4();
    private static Vector3 WORLDUPVEC = new Vector3(0, 1, 0);

    private static Vector3 basisVecX = new Vector3();
    private static Vector3 basisVecY = new Vector3();
    private static Vector3 basisVecZ = new Vector3();

    private static Vector3 frustumPlanePoints = new Vector3();

    /**
     * GetWorldPickingRay and GetViewPickingRay both return this same shared Ray, so each call
     * overwrites the previous result.
     */
    private static Ray worldPickRay = new Ray();
    private static Vector3 originW = new Vector3();
    private static Vector3 toW = new Vector3();

    //Projection Matrix Data
    private Matrix4 projectionMatrix;
    private int projType;
    private float fov;
    private float near, far;
    private int vpX, vpY;
    private int vpWidth, vpHeight;

    //View Matrix Data
    private Matrix4 viewMatrix;
    private Matrix4 worldMatrix;
    private Vector3 position;

    //Camera frustum
    private Plane[] frustum;

    /**
     * Counts the rotations applied since the last orthonormalization. Each multiply adds floating
     * point drift to the basis.
     */
    private int vectorRegenerationCounter;
    private boolean viewDirty, projDirty, frustumDirty;

    private boolean lockFrustum;

    public Camera(int vpX, int vpY, int vpWidth, int vpHeight, float near, float far) {
        //Init fields
        projectionMatrix = new Matrix4();
        viewMatrix = new Matrix4();
        worldMatrix = new Matrix4();
        position = new Vector3();
        vectorRegenerationCounter = 0;
        viewDirty = true;
        projDirty = true;
        frustumDirty = true;
        lockFrustum = false;

        frustum = new Plane[6];
        for (int i = 0; i<6; i++) {
            frustum[i] = new Plane();
        }

        //Setup view matrix
        SetViewport(vpX, vpY, vpWidth, vpHeight);
        SetNear(near);
        SetFar(far);
        // The projType field starts at 0, which is ORTHOGONAL, so this call changes nothing.
        // projDirty is already true from above.
        SetProjectionType(ORTHOGONAL);
    }

    public Camera(int vpX, int vpY, int vpWidth, int vpHeight, float fov, float near, float far) {
        //Init fields
        projectionMatrix = new Matrix4();
        viewMatrix = new Matrix4();
        worldMatrix = new Matrix4();
        position = new Vector3();
        vectorRegenerationCounter = 0;
        viewDirty = true;
        projDirty = true;
        frustumDirty = true;
        lockFrustum = false;

        frustum = new Plane[6];
        for (int i = 0; i<6; i++) {
            frustum[i] = new Plane();
        }

        //Setup view matrix
        SetViewport(vpX, vpY, vpWidth, vpHeight);
        SetNear(near);
        SetFar(far);
        // Must come before SetFOV, because SetFOV ignores the value while the projection type is
        // ORTHOGONAL.
        SetProjectionType(PERSPECTIVE);
        SetFOV(fov);
    }

    ///
    /// Generate this ortho matrix.
    ///
    public void CreateOrthoMatrix(float left, float right, float bottom, float top, float near, float far) {
        Matrix4.Identity(projectionMatrix);

        // Column-vector ortho layout, with the translation stored in row 4. Example: with left -5
        // and right 5, the value is 2/10 = 0.2.
        projectionMatrix.Set_11(2.0f / (right-left));
        projectionMatrix.Set_12(0);
        projectionMatrix.Set_13(0);
        projectionMatrix.Set_14(0);

        projectionMatrix.Set_21(0);
        projectionMatrix.Set_22(2.0f / (top-bottom));
        projectionMatrix.Set_23(0);
        projectionMatrix.Set_24(0);

        projectionMatrix.Set_31(0);
        projectionMatrix.Set_32(0);
        projectionMatrix.Set_33(-2.0f / (far-near));
        projectionMatrix.Set_34(0);

        projectionMatrix.Set_41(-((right+left) / (right-left)));
        projectionMatrix.Set_42(-((top+bottom) / (top-bottom)));
        projectionMatrix.Set_43(-((far+near) / (far-near)));
        projectionMatrix.Set_44(1);

        projType = ORTHOGONAL;
        frustumDirty = true;
    }

    ///
    /// Generate this perspective matrix.
    ///
    public void CreatePerspectiveMatrix(float angleOfView, float aspectRatio, float near, float far) {
        Matrix4.Identity(projectionMatrix);

        // Half-width of the near plane. Example: fov 90 and near 1 give tan(45°) = 1, so size is
        // 1.
        float size = (float) (near * Math.tan(Math.toRadians(angleOfView) / 2.0));
        float left = -size;
        float right = size;
        // The aspectRatio passed in is height over width, so multiplying by it scales the vertical
        // extent.
        float bottom = -size * aspectRatio;
        float top = size * aspectRatio;

        projectionMatrix.Set_11((2 * near) / (right - left));
        projectionMatrix.Set_12(0);
        projectionMatrix.Set_13(0);
        projectionMatrix.Set_14(0);

        projectionMatrix.Set_21(0);
        projectionMatrix.Set_22((2 * near) / (top - bottom));
        projectionMatrix.Set_23(0);
        projectionMatrix.Set_24(0);

        projectionMatrix.Set_31((right + left) / (right - left));
        projectionMatrix.Set_32((top + bottom) / (top - bottom));
        projectionMatrix.Set_33(-(far + near) / (far - near));
        projectionMatrix.Set_34(-1);

        projectionMatrix.Set_41(0);
        projectionMatrix.Set_42(0);
        projectionMatrix.Set_43(-(2 * far * near) / (far - near));
        projectionMatrix.Set_44(0);

        projType = PERSPECTIVE;
        frustumDirty = true;
    }

    public void Update() {

    }

    ///
    /// Gets a ray in world coordinates that starts at the camera going
    /// into the scene.
    ///
    public Ray GetWorldPickingRay(int screenX, int screenY) {
        // Maps the screen pixel to NDC in the range -1..1, then divides by the projection scale to
        // get view-space x and y. Screen y grows downward, which is why y is negated.
        float x = ((((2.0f * screenX) / RenderModule.TARGET_DISPLAY_WIDTH) - 1) / projectionMatrix.Get_11());
        float y = -((((2.0f * screenY) / RenderModule.TARGET_DISPLAY_HEIGHT) - 1) / projectionMatrix.Get_22());

        originW.Set(x, y, 0);
        // The far end of the ray is fixed at z -20000 in view space, which is the direction the
        // camera looks.
        toW.Set(x, y, -20000);

        // TransformCoordVec's result is assigned back to the static fields, so originW and toW may
        // be replaced by the returned objects.
        originW = worldMatrix.TransformCoordVec(originW);
        toW = worldMatrix.TransformCoordVec(toW);

        return worldPickRay.Set(originW, toW);
    }

    ///
    /// Gets a ray that starts at the camera depth and goes through the screen point
    /// into the scene.
    ///
    public Ray GetViewPickingRay(int screenX, int screenY) {
        float x = ((2.0f * screenX) / RenderModule.TARGET_DISPLAY_WIDTH - 1) / projectionMatrix.Get_11();
        float y = -(((2.0f * screenY) / RenderModule.TARGET_DISPLAY_HEIGHT - 1) / projectionMatrix.Get_22());

        // Unlike the world ray, this ray is not transformed by the camera; it only uses the camera
        // Z as its start depth.
        worldPickRay.Set(x, y, GetPosition().Z, x, y, GetPosition().Z + (1.0f * -20000));

        return worldPickRay;
    }

    public Plane GetLeftFrustumPlane() {
        if (frustumDirty) CalcFrustumPlanes();
        return frustum[0];
    }

    public Plane GetRightFrustumPlane() {
        if (frustumDirty) CalcFrustumPlanes();
        return frustum[1];
    }

    public Plane GetTopFrustumPlane() {
        if (frustumDirty) CalcFrustumPlanes();
        return frustum[2];
    }

    public Plane GetBottomFrustumPlane() {
        if (frustumDirty) CalcFrustumPlanes();
        return frustum[3];
    }

    public Plane GetNearFrustumPlane() {
        if (frustumDirty) CalcFrustumPlanes();
        return frustum[4];
    }

    public Plane GetFarFrustumPlane() {
        if (frustumDirty) CalcFrustumPlanes();
        return frustum[5];
    }

    private void CalcFrustumPlanes() {
        // When lockFrustum is set, the planes stay frozen at their last computed values even after
        // the camera moves.
        if (!frustumDirty || lockFrustum) return;

        if (viewDirty) UpdateViewData();
        if (projType == PERSPECTIVE) {
            // Combined clip matrix. Each plane is built from row 4 plus or minus rows 1 to 3, then
            // negated so the normals point outward.
            Matrix4 m = projectionMatrix.Multiply(viewMatrix);

            //Left Plane
            frustum[0].Set(-(m.Get_41() + m.Get_11()), -(m.Get_42() + m.Get_12()), -(m.Get_43() + m.Get_13()), -(m.Get_44() + m.Get_14()));

            //Right Plane
            frustum[1].Set(-(m.Get_41() - m.Get_11()), -(m.Get_42() - m.Get_12()), -(m.Get_43() - m.Get_13()), -(m.Get_44() - m.Get_14()));

            //Top Plane
            frustum[2].Set(-(m.Get_41() - m.Get_21()), -(m.Get_42() - m.Get_22()), -(m.Get_43() - m.Get_23()), -(m.Get_44() - m.Get_24())) ;

            //Bottom Plane
            frustum[3].Set(-(m.Get_41() + m.Get_21()), -(m.Get_42() + m.Get_22()), -(m.Get_43() + m.Get_23()), -(m.Get_44() + m.Get_24()));

            //Near Plane
            frustum[4].Set(-(m.Get_41() + m.Get_31()), -(m.Get_42() + m.Get_32()), -(m.Get_43() + m.Get_33()), -(m.Get_44() + m.Get_34()));

            //Far Plane
            frustum[5].Set(-(m.Get_41() - m.Get_31()), -(m.Get_42() - m.Get_32()), -(m.Get_43() - m.Get_33()), -(m.Get_44() - m.Get_34()));
        } else {
            //Have to convert the width and height of the viewport to world space (meters not centimeters).
            float camWidthW = MathHelper.CentimetersToMeters((RenderModule.SCALE_METHOD == 0 || RenderModule.SCALE_METHOD == 1) ? RenderModule.TARGET_DISPLAY_WIDTH : RenderModule.TARGET_DISPLAY_HEIGHT);
            float camHeightW = MathHelper.CentimetersToMeters(RenderModule.SCALE_METHOD == 1 ? RenderModule.TARGET_DISPLAY_WIDTH : RenderModule.TARGET_DISPLAY_HEIGHT);

            //Left Plane (Its local side vector pointing to the left of the screen)
            Vector3 leftPlanePoint = frustumPlanePoints.Set(-camWidthW / 2, 0, 0);
            leftPlanePoint = worldMatrix.TransformCoordVec(leftPlanePoint);
            // Conjugate is used to flip the right vector so the normal points out of the left
            // side.
            frustum[0].Set(GetLocalSideVec(basisVecX).Conjugate(), leftPlanePoint);

            //Right Plane (Its local side vector pointing to the right of the screen)
            Vector3 rightPlanePoint = frustumPlanePoints.Set(camWidthW / 2, 0, 0);
            rightPlanePoint = worldMatrix.TransformCoordVec(rightPlanePoint);
            frustum[1].Set(GetLocalSideVec(basisVecX), rightPlanePoint);

            //Top Plane
            Vector3 topPlanePoint = frustumPlanePoints.Set(0, camHeightW / 2, 0);
            topPlanePoint = worldMatrix.TransformCoordVec(topPlanePoint);
            frustum[2].Set(GetLocalUpVec(basisVecY), topPlanePoint);

            //Bottom Plane
            Vector3 bottomPlanePoint = frustumPlanePoints.Set(0, -camHeightW / 2, 0);
            bottomPlanePoint = worldMatrix.TransformCoordVec(bottomPlanePoint);
            frustum[3].Set(GetLocalUpVec(basisVecY).Conjugate(), bottomPlanePoint);

            //Near Plane
            Vector3 nearPlanePoint = frustumPlanePoints.Set(0, 0, -near);
            nearPlanePoint = worldMatrix.TransformCoordVec(nearPlanePoint);
            // The near plane point lies at -near on the local z axis, yet its normal is +Z, which
            // points back toward the camera.
            frustum[4].Set(GetLocalLookVec(basisVecZ), nearPlanePoint);

            //Far Plane
            Vector3 farPlanePoint = frustumPlanePoints.Set(0, 0, -far);
            farPlanePoint = worldMatrix.TransformCoordVec(farPlanePoint);
            frustum[5].Set(GetLocalLookVec(basisVecZ).Conjugate(), farPlanePoint);
        }

        // Normalizing makes the plane distances true metric distances, which ClassifyAABB
        // comparisons rely on.
        for (int i = 0; i<6; i++) {
            frustum[i].Normalize();
        }

        frustumDirty = false;
    }

    /**
     * Checks to see if a bounding box is inside this camera frustum.
     * Plane classification 1 means outside, 3 means intersecting.
     */
    public int BoundsInFrustum(AABB bounds, CameraFrustumBits frustumBits, CameraFrustumBits lastOutside) {
        short planePoint;

        CalcFrustumPlanes();

        int outcome = FRUSTUM_INSIDE;

        // lastOutside.Bits of -1 means no plane is remembered. The remembered plane is tested
        // first because the box most likely lies outside it again.
        if (lastOutside.Bits >= 0) {
            if (!(((frustumBits.Bits >> lastOutside.Bits) & 1) == 1)) {
                planePoint = frustum[lastOutside.Bits].ClassifyAABB(bounds);
                if (planePoint == 1) {
                    return FRUSTUM_OUTSIDE;
                } else if (planePoint == 3) {
                    outcome = FRUSTUM_INTERSECT;
                } else {
                    // The box lies fully inside this plane, so setting its bit makes later calls
                    // skip the test. The bits are only ever set here and never cleared, so the
                    // caller has to reset frustumBits when the box or the camera moves.
                    frustumBits.Bits |= (1 << lastOutside.Bits);
                }
            }
        }

        for (int i = 0; i<6; i++) {
            // The remembered plane was already tested above, so it is not classified a second
            // time.
            if (((frustumBits.Bits >> i) & 1) == 1 || (lastOutside.Bits >= 0 && lastOutside.Bits == i)) continue;

            planePoint = frustum[i].ClassifyAABB(bounds);
            if (planePoint == 1) {
                // Remembers which plane culled the box so the next call tests it first.
                if (lastOutside != null) lastOutside.Bits = i;
                return FRUSTUM_OUTSIDE;
            } else if (planePoint == 3) {
                outcome = FRUSTUM_INTERSECT;
            } else {
                frustumBits.Bits |= (1 << i);
            }
        }

        // -1 means no plane rejected the box on this call.
        if (lastOutside != null) lastOutside.Bits = -1;
        return outcome;
    }

    ///
    /// Get this camera view matrix.
    ///
    public Matrix4 GetViewMatrix() {
        if (viewDirty) UpdateViewData();
        return viewMatrix;
    }

    ///
    /// Gets the camera matrix that transform the camera from local space to world space. Getting this will do nothing
    /// if not used for transforming a matrix based from local space to world space. Make sure to multiply this matrix
    /// with another matrix to transform it.
    ///
    public Matrix4 GetCameraWorldMatrix() {
        if (viewDirty) UpdateViewData();
        return worldMatrix;
    }

    ///
    /// Generate this view matrix.
    ///
    private void UpdateViewData() {
        // The view matrix is the inverse of the camera's world transform.
        Matrix4.Inverse(viewMatrix, worldMatrix);

        //Fix vectors that have precision errors. 
        if (vectorRegenerationCounter >= 10000) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "Camera", "Vector regeneration mark " +
                    "reached. Orthonormalizing basis of world and view matrices.");

            worldMatrix.OrthoNormalizeBasis();
            viewMatrix.OrthoNormalizeBasis();
            vectorRegenerationCounter = 0;
        }

        viewDirty = false;
    }

    ///
    /// Get this projection matrix.
    ///
    public Matrix4 GetProjectionMatrix() {
        if (projDirty) {
            if (projType == ORTHOGONAL) {
                // SCALE_METHOD 0 uses the display width and height. SCALE_METHOD 1 uses a square
                // based on the width, and any other value uses a square based on the height.
                if (RenderModule.SCALE_METHOD == 0) {
                    CreateOrthoMatrix(MathHelper.CentimetersToMeters(-RenderModule.TARGET_DISPLAY_WIDTH / 2),
                            MathHelper.CentimetersToMeters(RenderModule.TARGET_DISPLAY_WIDTH / 2),
                            MathHelper.CentimetersToMeters(-RenderModule.TARGET_DISPLAY_HEIGHT / 2),
                            MathHelper.CentimetersToMeters(RenderModule.TARGET_DISPLAY_HEIGHT / 2),
                            near, far);
                } else if (RenderModule.SCALE_METHOD == 1) {
                    CreateOrthoMatrix(MathHelper.CentimetersToMeters(-RenderModule.TARGET_DISPLAY_WIDTH / 2),
                            MathHelper.CentimetersToMeters(RenderModule.TARGET_DISPLAY_WIDTH / 2),
                            MathHelper.CentimetersToMeters(-RenderModule.TARGET_DISPLAY_WIDTH / 2),
                            MathHelper.CentimetersToMeters(RenderModule.TARGET_DISPLAY_WIDTH / 2),
                            near, far);
                } else {
                    CreateOrthoMatrix(MathHelper.CentimetersToMeters(-RenderModule.TARGET_DISPLAY_HEIGHT / 2),
                            MathHelper.CentimetersToMeters(RenderModule.TARGET_DISPLAY_HEIGHT / 2),
                            MathHelper.CentimetersToMeters(-RenderModule.TARGET_DISPLAY_HEIGHT / 2),
                            MathHelper.CentimetersToMeters(RenderModule.TARGET_DISPLAY_HEIGHT / 2),
                            near, far);
                }

            } else {
                // The aspect passed is height divided by width, as CreatePerspectiveMatrix
                // expects.
                CreatePerspectiveMatrix(fov, ((float) vpHeight / vpWidth), near, far);
            }

            projDirty = false;
        }
        return projectionMatrix;
    }

    ///
    /// Resetup projection matrix.
    ///
    public void ResetProjection(int width, int height) {
        // Float division, so the viewport scales by the exact ratio. Example: width 1920 over
        // vpWidth 1280 gives 1.5.
        float widthPercentage = (float) width / vpWidth;
        float heightPercentage = (float) height / vpHeight;

        vpX *= widthPercentage;
        vpY *= heightPercentage;

        vpWidth *= widthPercentage;
        vpHeight *= heightPercentage;
        projDirty = true;
    }

    ///
    /// Pitch this camera by the specified angle around its X basis vector in world space.
    ///
    public void Pitch(float angle) {
        Matrix4.Identity(rotMatrix);
        // GetBasisXVector fills the basisVecZ scratch, not basisVecX. The resulting vector is the
        // rotation axis.
        Matrix4.InitRotate(rotMatrix, angle, worldMatrix.GetBasisXVector(basisVecZ));
        // Pre-multiplying applies the rotation in world space.
        worldMatrix.Set(rotMatrix.Multiply(worldMatrix));
        vectorRegenerationCounter++;
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Yaw this camera by the specified angle around the world Y basis vector.
    ///
    public void WorldYaw(float angle) {
        Matrix4.Identity(rotMatrix);
        Matrix4.InitRotate(rotMatrix, angle, WORLDUPVEC);
        worldMatrix.Set(rotMatrix.Multiply(worldMatrix));
        vectorRegenerationCounter++;
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Yaw this camera by the specified angle around its local Y basis vector.
    ///
    public void Yaw(float angle) {
        Matrix4.Identity(rotMatrix);
        Matrix4.InitRotate(rotMatrix, angle, worldMatrix.GetBasisYVector(basisVecY));
        worldMatrix.Set(rotMatrix.Multiply(worldMatrix));
        vectorRegenerationCounter++;
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Roll this camera by the specified angle around its Z basis vector in world space.
    ///
    public void Roll(float angle) {
        Matrix4.Identity(rotMatrix);
        Matrix4.InitRotate(rotMatrix, angle, worldMatrix.GetBasisZVector(basisVecZ));
        worldMatrix.Set(rotMatrix.Multiply(worldMatrix));
        vectorRegenerationCounter++;
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Rotate this camera by the orientation of the quaternion.
    ///
    public void SetOrientation(Quaternion camOrientation) {
        Matrix4.Identity(rotMatrix);
        // The world matrix is multiplied by the rotation, not replaced by it, so the orientation
        // accumulates with the existing one.
        camOrientation.ToMatrix(rotMatrix);
        worldMatrix.Set(rotMatrix.Multiply(worldMatrix));
        vectorRegenerationCounter++;
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Set the world position of this camera.
    ///
    public void SetPosition(float x, float y, float z) {
        worldMatrix.Set_41(x);
        worldMatrix.Set_42(y);
        worldMatrix.Set_43(z);
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Set the world position of this camera.
    ///
    public void SetPosition(Vector3 position) {
        worldMatrix.Set_41(position.X);
        worldMatrix.Set_42(position.Y);
        worldMatrix.Set_43(position.Z);
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Move this camera by the world values of x, y, and z.
    ///
    public void Move(float x, float y, float z) {
        worldMatrix.Set_41(worldMatrix.Get_41() + x);
        worldMatrix.Set_42(worldMatrix.Get_42() + y);
        worldMatrix.Set_43(worldMatrix.Get_43() + z);
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Set the far plane of this camera.
    ///
    public void SetFar(float far) {
        this.far = far;
        projDirty = true;
        frustumDirty = true;
    }

    ///
    /// Set the near plane of this camera.
    ///
    public void SetNear(float near) {
        this.near = near;
        projDirty = true;
        frustumDirty = true;
    }

    ///
    /// Sets the projection type of this camera.
    ///
    public void SetProjectionType(int projType) {
        if (this.projType != projType) {
            this.projType = projType;
            projDirty = true;
            frustumDirty = true;
        }
    }

    ///
    /// Set the viewport of this camera.
    ///
    public void SetViewport(int vpX, int vpY, int vpWidth, int vpHeight) {
        this.vpX = vpX;
        this.vpY = vpY;
        this.vpHeight = vpHeight;
        this.vpWidth = vpWidth;

        // A perspective projection is marked dirty here too, since its aspect depends on
        // vpWidth and vpHeight.
        if (projType == ORTHOGONAL || projType == PERSPECTIVE) {
            projDirty = true;
            frustumDirty = true;
        }
    }

    ///
    /// Sets the field of view in degrees of this camera.
    ///
    public void SetFOV(float fov) {
        // While the projection type is ORTHOGONAL, the FOV is discarded rather than stored.
        if (projType != ORTHOGONAL) {
            this.fov = fov;
            projDirty = true;
            frustumDirty = true;
        }
    }

    ///
    /// Set the world matrix of this camera.
    ///
    public void SetTransformation(Matrix4 worldMatrix) {
        this.worldMatrix.Set(worldMatrix);
        viewDirty = true;
        frustumDirty = true;
    }

    ///
    /// Get this camera position.
    ///
    public Vector3 GetPosition() {
        // Writes into the same shared position vector on every call, so callers should copy it if
        // they keep it.
        return worldMatrix.GetTranslationVector(position);
    }

    ///
    /// Get this camera rotation as Euler angles.
    ///
    public Vector3 GetRotation() {
        return worldMatrix.GetEulerAngles();
    }

    ///
    /// Gets this camera local look vector in world space.
    ///
    public Vector3 GetLocalLookVec(Vector3 vec) {
        return worldMatrix.GetBasisZVector(vec);
    }

    ///
    /// Gets this camera local up vector in world space.
    ///
    public Vector3 GetLocalUpVec(Vector3 vec) {
        return worldMatrix.GetBasisYVector(vec);
    }

    ///
    /// Gets this camera local side vector (pointing right from camera) in world space.
    ///
    public Vector3 GetLocalSideVec(Vector3 vec) {
        return worldMatrix.GetBasisXVector(vec);
    }

    ///
    /// Get the x position of this camera viewport.
    ///
    public int GetVPX() {
        return vpX;
    }

    ///
    /// Get the y position of this camera viewport.
    ///
    public int GetVPY() {
        return vpY;
    }

    ///
    /// Get the viewport height of this camera viewport.
    ///
    public int GetHeight() {
        return vpHeight;
    }

    ///
    /// Get the viewport width of this camera viewport.
    ///
    public int GetWidth() {
        return vpWidth;
    }

    ///
    /// Get the near plane distance of this camera.
    ///
    public float GetNearPlaneDistance() {
        return near;
    }

    ///
    /// Get the far plane distance of this camera.
    ///
    public float GetFarPlaneDistance() {
        return far;
    }
}
