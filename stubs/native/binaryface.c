/*
 * binaryface.c - a plain stand-in for the native renderer and the BinaryFace
 * face-tracker library behind com.prinovex.beautycamera.Scene and
 * com.prinovex.beautycamera.BinaryFace.
 *
 * The real library (a renderer plus a licensed face-tracking SDK) can't be had
 * here. This stand-in only lets the app's Java code run:
 *   - its licence check always refuses, as a licence server would:
 *     OpenContext / OpenContextInMemory return BINARYFACE_EVALUATION_OVER (6)
 *     whatever key they get and leave context/contextInfo untouched;
 *   - the other calls succeed with plain values and track no faces;
 *   - the Scene (renderer) calls do nothing.
 */

#include <jni.h>

#define BINARYFACE_OK                 0
#define BINARYFACE_INVALID_PARAMETER  4
#define BINARYFACE_INVALID_SESSION    5
#define BINARYFACE_EVALUATION_OVER    6

#define NAME(cls, fn) Java_com_prinovex_beautycamera_##cls##_##fn
/* A Scene call: does nothing. */
#define SCENE(fn, ...) \
    JNIEXPORT void JNICALL NAME(Scene, fn)(JNIEnv *env, jclass cls, ##__VA_ARGS__) {}
/* A BinaryFace call that only answers rc. */
#define ANSWER(fn, rc, ...) \
    JNIEXPORT jint JNICALL NAME(BinaryFace, fn)(JNIEnv *env, jclass cls, __VA_ARGS__) { return rc; }
/* A BinaryFace call with a body. */
#define CALL(fn, ...) JNIEXPORT jint JNICALL NAME(BinaryFace, fn)(JNIEnv *env, jclass cls, __VA_ARGS__)

SCENE(initAssetManager, jobject am)
SCENE(selectScene, jstring scene, jstring texture)
SCENE(selectScene2, jstring scene, jstring baseDir, jstring texture, jstring animInfo,
      jstring ear, jstring glass, jstring hat, jstring mustache, jboolean bigEye,
      jboolean vLine, jint position, jint visibility, jint headgear)
SCENE(init, jint contextId, jint sessionId, jint numFeaturePoints)
SCENE(setSource, jobject yBuffer, jobject uvBuffer, jint width, jint height, jint rotation)
SCENE(setDest, jint width, jint height, jint orientation, jint mirror)
SCENE(render)
SCENE(releaseScene)
SCENE(test, jobject resources)

/* The licence check: always refused; context and contextInfo are left untouched. */
ANSWER(OpenContext, BINARYFACE_EVALUATION_OVER, jstring licenseKey, jstring modelPath,
       jobject context, jobject contextInfo)
ANSWER(OpenContextInMemory, BINARYFACE_EVALUATION_OVER, jbyteArray modelData,
       jstring licenseKey, jobject context, jobject contextInfo)
ANSWER(SetLogLevel, BINARYFACE_OK, jint logLevel)
ANSWER(CloseContext, BINARYFACE_OK, jobject context)
ANSWER(CloseSession, BINARYFACE_OK, jobject session)
ANSWER(GetSessionInfo, BINARYFACE_OK, jobject session, jobject sessionInfo) /* fills nothing */
ANSWER(SetSessionParameterInt, BINARYFACE_OK, jobject session, jint id, jint value)
ANSWER(SetSessionParameterBool, BINARYFACE_OK, jobject session, jint id, jboolean value)
ANSWER(SetSessionParameterFloat, BINARYFACE_OK, jobject session, jint id, jfloat value)
ANSWER(SessionRegisterTracking3DPoints, BINARYFACE_OK, jobject session, jint n, jobject points)
/* There are no faces and no action triggers, so every index is invalid. */
ANSWER(GetFaceInfo, BINARYFACE_INVALID_PARAMETER, jobject session, jint faceIndex,
       jobject faceInfo, jobject points3D)
ANSWER(GetFace3DInfo, BINARYFACE_INVALID_PARAMETER, jobject session, jint faceIndex,
       jobject face3DInfo, jobject facePoints3d, jobject leftEyePoints3d)
ANSWER(GetActionTriggerName, BINARYFACE_INVALID_PARAMETER, jobject context, jint triggerId,
       jobjectArray triggerName)

/* The id of obj's field `name` with type sig, or NULL (exception cleared). */
static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);

    (*env)->DeleteLocalRef(env, c);
    if (f == NULL)
        (*env)->ExceptionClear(env);
    return f;
}

static jint get_int(JNIEnv *env, jobject obj, const char *name)
{
    jfieldID f = obj ? field(env, obj, name, "I") : NULL;
    return f ? (*env)->GetIntField(env, obj, f) : 0;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, jint value)
{
    jfieldID f = obj ? field(env, obj, name, "I") : NULL;
    if (f)
        (*env)->SetIntField(env, obj, f, value);
}

/* Copies the int ("I") or float ("F") field `name` from src to dst. */
static void copy(JNIEnv *env, jobject src, jobject dst, const char *name, const char *sig)
{
    jfieldID s = field(env, src, name, sig), d = field(env, dst, name, sig);

    if (s && d && sig[0] == 'I')
        (*env)->SetIntField(env, dst, d, (*env)->GetIntField(env, src, s));
    else if (s && d)
        (*env)->SetFloatField(env, dst, d, (*env)->GetFloatField(env, src, s));
}

static jint next_session_id = 1;

/* Gives the session a new positive id; copies the config into sessionInfo if given (the app passes null). */
CALL(OpenSession, jobject context, jobject config, jobject session, jobject sessionInfo)
{
    static const char *ints[] = {"maxNumFaces", "asyncFaceDetection", "imageWidth", "imageHeight"};
    static const char *floats[] = {"detectionFps", "framePerSecond", "horizontalFov"};
    int i;

    if (session == NULL)
        return BINARYFACE_INVALID_PARAMETER;
    set_int(env, session, "id", next_session_id);
    next_session_id = next_session_id < 0x7fffffff ? next_session_id + 1 : 1;
    for (i = 0; config && sessionInfo && i < 4; i++)
        copy(env, config, sessionInfo, ints[i], "I");
    for (i = 0; config && sessionInfo && i < 3; i++)
        copy(env, config, sessionInfo, floats[i], "F");
    return BINARYFACE_OK;
}

/* Tracks nothing; only checks that the session has been opened. */
CALL(RunTracking, jobject session, jobject imageData, jint width, jint height, jint pixelFormat)
{
    return get_int(env, session, "id") == 0 ? BINARYFACE_INVALID_SESSION : BINARYFACE_OK;
}

CALL(GetNumFaces, jobject session, jobject numFaces)
{
    set_int(env, numFaces, "numFaces", 0);
    return BINARYFACE_OK;
}

/* Answers in the first element of the array, when there is one. */
CALL(FindActionTrigger, jobject context, jstring triggerName, jintArray triggerId)
{
    jint none = -1;

    if (triggerId != NULL && (*env)->GetArrayLength(env, triggerId) > 0)
        (*env)->SetIntArrayRegion(env, triggerId, 0, 1, &none);
    return BINARYFACE_INVALID_PARAMETER;
}

CALL(GetNumActionTriggers, jobject context, jintArray numTriggers)
{
    jint zero = 0;

    if (numTriggers != NULL && (*env)->GetArrayLength(env, numTriggers) > 0)
        (*env)->SetIntArrayRegion(env, numTriggers, 0, 1, &zero);
    return BINARYFACE_OK;
}

CALL(CheckActionTrigger, jobject session, jint faceId, jint triggerId, jbooleanArray detected)
{
    jboolean no = JNI_FALSE;

    if (detected != NULL && (*env)->GetArrayLength(env, detected) > 0)
        (*env)->SetBooleanArrayRegion(env, detected, 0, 1, &no);
    return BINARYFACE_OK;
}
