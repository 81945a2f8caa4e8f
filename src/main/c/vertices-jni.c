/*
 * Native part of com.talvebex.voidengine.mesh.Vertices: copies float arrays into direct buffers.
 * Offsets and counts are in floats.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_talvebex_voidengine_mesh_Vertices_SizeOfFloatJni( JNIEnv *env, jclass clazz )
{
	return (jint) sizeof( float );
}

JNIEXPORT void JNICALL Java_com_talvebex_voidengine_mesh_Vertices_CopyJni( JNIEnv *env, jclass clazz,
		jfloatArray src, jobject dst, jint numFloats )
{
	float *dstPtr = (float *) (*env)->GetDirectBufferAddress( env, dst );
	(*env)->GetFloatArrayRegion( env, src, 0, numFloats, dstPtr );
}

JNIEXPORT void JNICALL Java_com_talvebex_voidengine_mesh_Vertices_PutFloatsJni( JNIEnv *env, jclass clazz,
		jfloatArray src, jobject dst, jint numFloats, jint dstOffset )
{
	float *dstPtr = (float *) (*env)->GetDirectBufferAddress( env, dst );
	(*env)->GetFloatArrayRegion( env, src, 0, numFloats, dstPtr + dstOffset );
}
