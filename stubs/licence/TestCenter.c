/*
 * Stand-in for the native licence library WEB-INF/lisr/TestCenter.dll behind
 * com.ixvavex.jni.JniServer. The real library is a Windows host that can't be had here.
 * This one always refuses: no valid licence, no seat count, no licence type.
 * The build compiles it with gcc into WEB-INF/lisr/TestCenter.dll (a Linux shared object
 * under the file name that AppInitializer loads).
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_ixvavex_jni_JniServer_isValid(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ixvavex_jni_JniServer_getLicCount(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_ixvavex_jni_JniServer_getType(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}
