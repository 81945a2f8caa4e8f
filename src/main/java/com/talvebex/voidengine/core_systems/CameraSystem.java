package com.talvebex.voidengine.core_systems;

import android.opengl.GLES10;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.NewActiveCamera;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;

import java.util.HashMap;

/**
 * This class is a global camera system. It is responsible for storing and managing each created
 * camera.
 * <p>
 * The system itself does not create a camera, but rather Orthographic and Perspective cameras are
 * created from this system.
 * <p>
 * There is only one camera that can be active at any given time. The active camera is used for
 * rendering the scene.
 * <p>
 * The active camera can be changed at anytime, given the desired camera is present in the system.
 * By doing this, the scene can be rendered with any given camera as desired.
 */
public class CameraSystem {

    /**
     * The current active camera. The active camera is used for rendering. There is only one possible
     * active camera at any time.
     */
    private String activeCamera;

    /**
     * All camera currently present in the camera system.
     */
    private ArrayMap<String, Camera> cameras;

    /**
     * This hashmap holds all camera specific user interface systems to be informed of a new active
     * camera.
     */
    private HashMap<String, UserInterfaceSystem> userInterfaces;

    /**
     * An event published to all subscribers of when a new active camera is set.
     */
    private NewActiveCamera newActiveCameraEvent;

    /**
     * Constructor
     */
    public CameraSystem() {
        activeCamera = null;
        cameras = new ArrayMap<>();
        userInterfaces = new HashMap<>();
        newActiveCameraEvent = new NewActiveCamera();

        if (LogSystem.Enabled) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Camera system initialized");
        }
    }

    /**
     * Draws the active camera's GUI over the scene with depth testing off, so UI elements are
     * never hidden by scene geometry. The Z buffer is turned back on afterwards for the next
     * frame's scene pass.
     */
    public void DrawAttachedUserInterface() {
        RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
        rm.EnableZBuffer(false);
        // When no camera is active, activeCamera is null. The HashMap accepts a null key, so this
        // lookup just finds no GUI.
        if (userInterfaces.containsKey(activeCamera)) {
            userInterfaces.get(activeCamera).Process();
        }
        // Flushes the queued UI draws while depth testing is still off. Re-enabling the Z buffer
        // before the flush would make the UI depth-tested.
        rm.FlushRun();
        rm.EnableZBuffer(true);
    }

    /**
     * Deactivates the GUI before dropping it, so a GUI that was showing on the active camera does
     * not stay active after detaching. Unknown names are ignored.
     */
    public void DetachGUI(String cameraName) {
        if (userInterfaces.get(cameraName) != null) {
            userInterfaces.get(cameraName).Deactivate();
            userInterfaces.remove(cameraName);
        }
    }

    public void SetDeviceScreenDimensions(int newDeviceWidth, int newDeviceHeight) {

    }

    /**
     * Attches a user interface to the desired camera. When the camera activates, the GUI will activate
     * as well.
     * <p>
     * A camera can only hold one GUI. The GUI is shared between the camera and the UI system.
     * And that UI system can be shared between many cameras. Once a camera's GUI is set, if one
     * already exists for that camera, it will automatically be overwritten.
     * <p>
     * However, if a camera is given the GUI via the UI system already set to that camera, then the
     * new UI system is ignored.
     *
     * @param cameraName The name of the camera to bind the UI system to.
     * @param uiSystem   The UI system with its menu held all ready to be shown.
     */
    public void SetGUI(String cameraName, UserInterfaceSystem uiSystem) {

        // The GUI is replaced only when the camera has none or holds a different UI system by ID.
        // Setting the same UI system again does nothing, and it is not reactivated.
        if (userInterfaces.get(cameraName) == null || userInterfaces.get(cameraName).GetUserInterfaceID() != uiSystem.GetUserInterfaceID()) {
            // The old GUI is deactivated before it is replaced, so two GUIs are never active for
            // the same camera.
            if (userInterfaces.get(cameraName) != null) {
                userInterfaces.get(cameraName).Deactivate();
                userInterfaces.remove(cameraName);
            }

            userInterfaces.put(cameraName, uiSystem);

            // The new GUI is activated only if its camera is currently active. Otherwise
            // activation waits until SetActiveCamera selects this camera.
            if (activeCamera != null && activeCamera.equals(cameraName)) {
                userInterfaces.get(cameraName).Activate();
            }

            if (LogSystem.Enabled) {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CameraSystem", "UISystem " + uiSystem.GetName() + " set to camera " + cameraName);
            }
        }
    }

    /**
     * This will fetch the user interface set to the camera or null if none is set.
     */
    public UserInterfaceSystem GetGUI(String cameraName) {
        UserInterfaceSystem uiSystem = null;

        if (userInterfaces.get(cameraName) != null) {
            uiSystem = userInterfaces.get(cameraName);
        } else {
            // This warning is logged whether or not LogSystem.Enabled is set.
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "CameraSystem", "Attempted to get the GUI of camera '" + cameraName + "' but it does not exist.");
        }

        return uiSystem;
    }

    /**
     * Forms an orthographic camera for use in rendering.
     */
    public Camera OrthoCamera(String name, int viewportx, int viewporty, int viewportwidth, int viewportheight, float nearplane, float farplane) {
        Camera newcamera = null;

        // A name that already exists reuses the stored camera and keeps its old viewport. Only the
        // near plane, far plane and projection type (0 here) are updated, and the info log still
        // reports it as added.
        if (cameras.GetFromMap(name) == null) {
            newcamera = new Camera(viewportx, viewporty, viewportwidth, viewportheight, nearplane, farplane);
            cameras.Put(name, newcamera);
        } else {
            newcamera = cameras.GetFromMap(name);
            newcamera.SetNear(nearplane);
            newcamera.SetFar(farplane);
            newcamera.SetProjectionType(0);
        }

        if (LogSystem.Enabled) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CameraSystem", "Orthographic camera '" + name + "' added to camera system.");
        }

        return newcamera;
    }

    /**
     * Similar to the Ortho camera, though contains different extra values. The perspective camera uses a fov.
     *
     * @param name           The string to identify the camera by in the camera system.
     * @param viewportx      The starting x position of the viewport display within the node's window
     * @param viewporty      The starting y position of the viewport display within the node's window
     * @param viewportwidth  The maximum width of the viewport to render within
     * @param viewportheight The maximum height of the viewport to render within
     * @param fov            The field of view of the camera.
     * @param nearplane      The near plane of the camera's vision. Objects within the distance of this value are cut of
     *                       the view of any rendering to draw
     * @param farplane       The far plane of the camera's vision. Any objects outside this distance will not be subject
     *                       to rendering.
     * @return A pointer to the new camera. This camera is already in camera system.
     */
    public Camera PerspectiveCamera(String name, int viewportx, int viewporty, int viewportwidth, int viewportheight, float fov, float nearplane, float farplane) {
        Camera newcamera = null;

        // A name that already exists reuses the stored camera and keeps its old viewport. Only the
        // near plane, far plane, FOV and projection type (1 here) are updated.
        if (cameras.GetFromMap(name) == null) {
            newcamera = new Camera(viewportx, viewporty, viewportwidth, viewportheight, fov, nearplane, farplane);
            cameras.Put(name, newcamera);
        } else {
            newcamera = cameras.GetFromMap(name);
            newcamera.SetNear(nearplane);
            newcamera.SetFar(farplane);
            newcamera.SetProjectionType(1);
            newcamera.SetFOV(fov);
        }

        if (LogSystem.Enabled) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CameraSystem", "Perspective camera '" + name + "' added to camera system.");
        }

        return newcamera;
    }


    /**
     * Removes the camera from the camera system given its name.
     *
     * @param cameraname The name of the camera to remove.
     */
    public void RemoveCamera(String cameraname) {

        if (cameras.ContainsKey(cameraname)) {
            // Removing the active camera leaves no camera active. Nothing else is activated in its
            // place.
            if (activeCamera != null && activeCamera.equals(cameraname)) {
                activeCamera = null;
            }

            cameras.Remove(cameraname);

            // delete the associated GUI
            if (userInterfaces.containsKey(cameraname)) {
                userInterfaces.remove(cameraname);
            }

            if (LogSystem.Enabled) {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CameraSystem", "Camera '" + cameraname + "' removed.");
            }

        } else {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "CameraSystem", "Camera '" + cameraname + "' was to be removed but it doesn't exist.");
        }
    }

    /**
     * Sets the active camera to determine which camera is used to render from.
     * If the camera name does not exist in the system a warning is logged.
     */
    public void SetActiveCamera(String name) {
        // Activation order: the old GUI is deactivated, the new GUI is activated, the GL viewport
        // is set, the name is recorded, and then subscribers are notified.
        Camera cam = cameras.GetFromMap(name);

        // Names that resolve to the same Camera as the active one are skipped. This includes two
        // unknown names, which both resolve to null.
        if (!IsActive(name)) {
            if (cam != null) {

                // turn off the current active gui, and turn on the new camera's gui
                if (userInterfaces.containsKey(activeCamera)) {
                    UserInterfaceSystem gui = userInterfaces.get(activeCamera);
                    if(gui.IsActive()) {
                        userInterfaces.get(activeCamera).Deactivate();
                    }
                }

                if (userInterfaces.containsKey(name)) {
                    userInterfaces.get(name).Activate();
                }

                // The GL viewport is set from the camera's stored rectangle, so rendering goes
                // only to that region of the surface.
                GLES10.glViewport(cam.GetVPX(), cam.GetVPY(), cam.GetWidth(), cam.GetHeight());
                activeCamera = name;

                if (LogSystem.Enabled) {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CameraSystem", "Camera activated: " + name + ".");
                }

                EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
                // One event object is reused for every activation, and its field is overwritten
                // each time. Subscribers should read it during Notify and not keep the reference.
                newActiveCameraEvent.NewActiveCamera = cam;
                eventSystem.Notify(newActiveCameraEvent);

            } else {

                if (LogSystem.Enabled) {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "CameraSystem", "Attempted to activate camera '" + name + "', but there exists no such camera in the camera system.");
                }
            }
        }
    }

    /**
     * Gets the current active camera.
     *
     * @return A pointer to the current active camera.
     */
    public Camera GetActiveCamera() {
        return cameras.GetFromMap(activeCamera);
    }

    /**
     * Gets the current active camera's name.
     */
    public String GetActiveCameraName() {
        return activeCamera;
    }

    /**
     * Retrieves the camera by the given name from the camera system.
     *
     * @param name The name of the camera to retrieve.
     * @return A pointer to the camera fetched or null if no camera with that name exists.
     */
    public Camera GetCamera(String name) {
        return cameras.GetFromMap(name);
    }

    /**
     * @return The number of cameras inserted in the camera system
     */
    public int GetCameraCount() {
        return cameras.Size();
    }

    /**
     * Compares Camera references, not names. With no active camera, any unknown name counts as
     * active because both lookups give null.
     */
    public boolean IsActive(String cameraname) {
        return cameras.GetFromMap(cameraname) == cameras.GetFromMap(activeCamera);
    }

    /**
     * Checks if camera exists in camera system.
     */
    public boolean CameraExists(String name) {
        return cameras.ContainsKey(name);
    }
}
