/*
 * Stand-in for the maker's native audio libraries libAudioSDK.so / libMediaEngine.so, which no
 * registry serves: the JNI functions of cn.branonex.common.voice.MediaFile.
 * There is no microphone or speaker here: a recording is a WAV file (8 kHz, 16 bit, mono) of
 * silence as long as the recording lasted; playback reads the file's length, calls
 * OnPlayBeginEvent and, after that length, OnPlayEndEvent (unless stopped first).
 * The listener methods are those of VoiceRecordListener / VoicePlayListener.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define RATE 8000
#define BYTES_PER_MS (RATE * 2 / 1000)

static JavaVM *vm;
static FILE *record_file;
static jobject record_listener;
static int record_index;
static struct timespec record_start;

static jobject play_listener;
static int play_index;
static int play_millis;
static volatile int play_generation;

static void call(JNIEnv *env, jobject listener, const char *name, const char *sig, int a, int b, int argc) {
    jclass cls = (*env)->GetObjectClass(env, listener);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    if (mid == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    if (argc == 1) {
        (*env)->CallVoidMethod(env, listener, mid, a);
    } else {
        (*env)->CallVoidMethod(env, listener, mid, a, b);
    }
}

static void put_le32(unsigned char *p, unsigned int v) {
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static void wav_header(unsigned char *h, unsigned int data_bytes) {
    memcpy(h, "RIFF", 4); put_le32(h + 4, 36 + data_bytes); memcpy(h + 8, "WAVEfmt ", 8);
    put_le32(h + 16, 16); h[20] = 1; h[21] = 0; h[22] = 1; h[23] = 0;
    put_le32(h + 24, RATE); put_le32(h + 28, RATE * 2); h[32] = 2; h[33] = 0; h[34] = 16; h[35] = 0;
    memcpy(h + 36, "data", 4); put_le32(h + 40, data_bytes);
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_init(JNIEnv *env, jclass cls) {
    return (*env)->GetJavaVM(env, &vm) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_clean(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_startrecordex(JNIEnv *env, jclass cls,
        jstring path, jobject listener, jint index, jint bits) {
    if (record_file != NULL || path == NULL) {
        return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    record_file = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (record_file == NULL) {
        if (listener != NULL) {
            call(env, listener, "OnRecordErrEvent", "(II)V", index, -1, 2);
        }
        return -1;
    }
    unsigned char h[44];
    wav_header(h, 0);
    fwrite(h, 1, sizeof h, record_file);
    clock_gettime(CLOCK_MONOTONIC, &record_start);
    record_index = index;
    record_listener = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
    if (record_listener != NULL) {
        call(env, record_listener, "OnRecordBeginEvent", "(I)V", index, 0, 1);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_startrecord(JNIEnv *env, jclass cls,
        jstring path, jobject listener, jint index) {
    return Java_cn_branonex_common_voice_MediaFile_startrecordex(env, cls, path, listener, index, 4);
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_stoprecord(JNIEnv *env, jclass cls) {
    if (record_file == NULL) {
        return -1;
    }
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    long millis = (now.tv_sec - record_start.tv_sec) * 1000 + (now.tv_nsec - record_start.tv_nsec) / 1000000;
    unsigned int bytes = (unsigned int) millis * BYTES_PER_MS;
    static unsigned char silence[4096];
    for (unsigned int left = bytes; left > 0; ) {
        unsigned int n = left < sizeof silence ? left : sizeof silence;
        fwrite(silence, 1, n, record_file);
        left -= n;
    }
    unsigned char h[44];
    wav_header(h, bytes);
    fseek(record_file, 0, SEEK_SET);
    fwrite(h, 1, sizeof h, record_file);
    fclose(record_file);
    record_file = NULL;
    if (record_listener != NULL) {
        call(env, record_listener, "OnRecordEndEvent", "(II)V", record_index, (int) ((millis + 500) / 1000), 2);
        (*env)->DeleteGlobalRef(env, record_listener);
        record_listener = NULL;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_getrecordlevel(JNIEnv *env, jclass cls) {
    return 0;
}

static void *play_thread(void *arg) {
    int generation = (int) (long) arg;
    for (int waited = 0; waited < play_millis && generation == play_generation; waited += 20) {
        usleep(20 * 1000);
    }
    JNIEnv *env;
    if (generation != play_generation || (*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != 0) {
        return NULL;
    }
    jobject listener = play_listener;
    if (listener != NULL && generation == play_generation) {
        play_listener = NULL;
        call(env, listener, "OnPlayEndEvent", "(II)V", play_index, (play_millis + 500) / 1000, 2);
        (*env)->DeleteGlobalRef(env, listener);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_startplay(JNIEnv *env, jclass cls,
        jstring path, jobject listener, jint index) {
    if (path == NULL || vm == NULL) {
        return -1;
    }
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    unsigned char h[44];
    if (f == NULL || fread(h, 1, sizeof h, f) != sizeof h || memcmp(h, "RIFF", 4) != 0) {
        if (f != NULL) {
            fclose(f);
        }
        return -1;
    }
    fclose(f);
    unsigned int bytes = h[40] | (h[41] << 8) | (h[42] << 16) | ((unsigned int) h[43] << 24);
    play_millis = (int) (bytes / BYTES_PER_MS);
    play_index = index;
    int generation = ++play_generation;
    play_listener = listener != NULL ? (*env)->NewGlobalRef(env, listener) : NULL;
    if (play_listener != NULL) {
        call(env, play_listener, "OnPlayBeginEvent", "(I)V", index, 0, 1);
    }
    pthread_t thread;
    pthread_create(&thread, NULL, play_thread, (void *) (long) generation);
    pthread_detach(thread);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_branonex_common_voice_MediaFile_stopplay(JNIEnv *env, jclass cls) {
    play_generation++;
    return 0;
}
