/*
 * Stand-in for the game's native library (libcocos2dlua.so), which is built with the engine and is
 * not part of this app. It defines only what the app's Java side calls:
 * FSdkManagerNew.getnickname(type), answered with a nickname made from the type.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_easemob_easeui_utils_FSdkManagerNew_getnickname(JNIEnv *env, jclass cls, jstring type)
{
	const char *t = (*env)->GetStringUTFChars(env, type, NULL);
	char nickname[256];
	snprintf(nickname, sizeof nickname, "player_%s", t);
	(*env)->ReleaseStringUTFChars(env, type, t);
	return (*env)->NewStringUTF(env, nickname);
}
