package com.talvebex.voidengine.core_systems;

import android.opengl.GLES10;
import android.util.Log;

import com.talvebex.voidengine.VoidEngineCore;

/**
 * A log is a message to store, output or send. It is used for debug information, crash and event
 * messages.
 * <p>
 * Throughout the framework, logging is used to provide information about a running instance of the
 * application.
 * <p>
 * The Log System provides easy access to such logging interfaces.
 */
public class LogSystem {
    private static final String TAG = "VoidEngine";

    /**
     * Read once when the class loads. The engine core and its configuration must already exist
     * before LogSystem is first touched.
     */
    public static final boolean Enabled;
    private StringBuilder sbFinal = new StringBuilder();
    private StringBuilder logBuilder = new StringBuilder();

    static {
        // system is only enabled when the EnableLogging configuration option is true
        String strEnabled = VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("EnableLogging");
        Enabled = Boolean.parseBoolean(strEnabled);
    }

    public enum Channel {
        Info,
        Warning,
        Error,
        Debug
    }

    public LogSystem() {
        // No other initialization needs to be done aside from creating an instance of this class.
    }

    public void Init() {
        sbFinal = new StringBuilder();
        logBuilder = new StringBuilder();
    }

    /**
     * Returns one shared builder that is emptied on each call. Anything built from an earlier call
     * is lost, and callers must not keep it across calls.
     */
    public final StringBuilder GetLogBuilder( ) {
        logBuilder.delete( 0, logBuilder.length( ) );
        return logBuilder;
    }

    /**
     * Append a message to the log.
     *
     * @param channel The severity of the message to be written to the log.
     * @param text    The formatted text to write to the log.
     */
    public void Log(Channel channel, String text) {
        // information
        if (channel == Channel.Info) {
            Log.i(TAG, text);
        }

        // warning
        if (channel == Channel.Warning) {
            Log.w(TAG, text);
        }

        // Error
        if (channel == Channel.Error) {
            Log.e(TAG, text);
        }

        // Debug
        if (channel == Channel.Debug) {
            Log.d(TAG, text);
        }
    }

    /**
     * Append a message to the log.
     *
     * @param channel The severity of the message to be written to the log.
     * @param system  The system the message originated from.
     * @param text    The formatted text to write to the log.
     */
    public void Log(Channel channel, String system, String text) {
        // The shared builder is reused to avoid allocating on each call. Because of this, the
        // method is not reentrant across threads.
        sbFinal.delete(0, sbFinal.length());
        sbFinal.append("[");
        sbFinal.append(system);
        sbFinal.append("] ");
        sbFinal.append(text);

        // information
        if (channel == Channel.Info) {
            Log.i(TAG, sbFinal.toString());
        }

        // warning
        if (channel == Channel.Warning) {
            Log.w(TAG, sbFinal.toString());
        }

        // Error
        if (channel == Channel.Error) {
            Log.e(TAG, sbFinal.toString());
        }

        // Debug
        if (channel == Channel.Debug) {
            Log.d(TAG, sbFinal.toString());
        }
    }

    public void CheckGLError(String glFunctionName) {
        int error;
        // Drains every queued GL error, since glGetError reports one flag per call until it
        // returns GL_NO_ERROR.
        while( (error = GLES10.glGetError()) != GLES10.GL_NO_ERROR ){
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Error, "glError " + error);

            if( error == GLES10.GL_INVALID_ENUM ){
                Log.e(TAG, "glError [" + glFunctionName + "] GL_INVALID_ENUM, An unacceptable value is specified for an enumerated argument.");
            }

            if( error == GLES10.GL_INVALID_VALUE ){
                Log.e(TAG, "glError [" + glFunctionName + "]  GL_INVALID_VALUE, A numeric argument is out of range." );
            }

            if( error == GLES10.GL_INVALID_OPERATION ){
                Log.e(TAG, "glError [" + glFunctionName + "]  GL_INVALID_OPERATION, The specified operation is not allowed in the current state." );
            }
        }
    }
}
