/*
 * uninstalled_observer: the native side of HomeActivity's init, changeWebSite and getWebSite.
 * It keeps the web address to open after the app is uninstalled, and watches the observed file
 * that HomeActivity.createFile makes in the app's files directory. A detached thread waits with
 * inotify until that file is deleted and then until the app's data directory is gone; only then
 * does it open the address in a browser with "am start". While the directory exists it does
 * nothing, and when the file cannot be watched no thread is started.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/inotify.h>
#include <sys/types.h>
#include <sys/wait.h>

#define APP_DIR "/data/data/com.tallatia.km0"
#define OBSERVED_FILE APP_DIR "/files/observedFile"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *website = NULL;
static char *user_serial = NULL;
static int watching = 0;

/* Replaces *dst with a copy of the Java string (NULL for null). Call with lock held. */
static void set_string(JNIEnv *env, char **dst, jstring src)
{
	free(*dst);
	*dst = NULL;
	if (src != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, src, NULL);
		if (s != NULL) {
			*dst = strdup(s);
			(*env)->ReleaseStringUTFChars(env, src, s);
		}
	}
}

static jstring get_website(JNIEnv *env)
{
	jstring result = NULL;
	pthread_mutex_lock(&lock);
	if (website != NULL)
		result = (*env)->NewStringUTF(env, website);
	pthread_mutex_unlock(&lock);
	return result;
}

/* Reads events until watch wd is deleted or removed. Returns 0 then, -1 on a read error. */
static int wait_for_delete(int fd, int wd)
{
	char buf[4096] __attribute__((aligned(__alignof__(struct inotify_event))));
	for (;;) {
		ssize_t len = read(fd, buf, sizeof(buf));
		if (len < 0 && errno == EINTR)
			continue;
		if (len <= 0)
			return -1;
		char *p = buf;
		while (p < buf + len) {
			struct inotify_event *event = (struct inotify_event *) p;
			if (event->wd == wd && (event->mask & (IN_DELETE_SELF | IN_IGNORED)))
				return 0;
			p += sizeof(struct inotify_event) + event->len;
		}
	}
}

/* Opens the stored address in a browser, as the given user when a serial is known. */
static void open_website(void)
{
	char *url = NULL, *serial = NULL;
	pthread_mutex_lock(&lock);
	if (website != NULL)
		url = strdup(website);
	if (user_serial != NULL)
		serial = strdup(user_serial);
	pthread_mutex_unlock(&lock);
	if (url != NULL) {
		pid_t pid = fork();
		if (pid == 0) {
			if (serial != NULL)
				execlp("am", "am", "start", "--user", serial, "-a", "android.intent.action.VIEW", "-d", url, (char *) NULL);
			else
				execlp("am", "am", "start", "-a", "android.intent.action.VIEW", "-d", url, (char *) NULL);
			_exit(1);
		}
		if (pid > 0)
			waitpid(pid, NULL, 0);
	}
	free(url);
	free(serial);
}

static void *observe(void *arg)
{
	int fd = (int) (intptr_t) arg;
	int wd = inotify_add_watch(fd, OBSERVED_FILE, IN_DELETE_SELF);
	if (wd >= 0 && wait_for_delete(fd, wd) == 0) {
		/* The file is gone; the app is uninstalled once its data directory is gone too. */
		wd = inotify_add_watch(fd, APP_DIR, IN_DELETE_SELF);
		if ((wd < 0 && errno == ENOENT) || (wd >= 0 && wait_for_delete(fd, wd) == 0
				&& access(APP_DIR, F_OK) != 0))
			open_website();
	}
	close(fd);
	pthread_mutex_lock(&lock);
	watching = 0;
	pthread_mutex_unlock(&lock);
	return NULL;
}

/*
 * Stores the address and the user serial and starts the watcher once. Returns the id of the
 * process the watcher runs in, or -1 when the observed file cannot be watched.
 */
JNIEXPORT jint JNICALL Java_com_tallatia_km0_ui_home_HomeActivity_init(JNIEnv *env, jobject thiz,
		jstring userSerial, jstring site)
{
	jint result = -1;
	pthread_mutex_lock(&lock);
	set_string(env, &website, site);
	set_string(env, &user_serial, userSerial);
	if (watching) {
		result = getpid();
	} else if (access(OBSERVED_FILE, F_OK) == 0) {
		int fd = inotify_init();
		pthread_t thread;
		pthread_attr_t attr;
		if (fd >= 0) {
			pthread_attr_init(&attr);
			pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
			if (pthread_create(&thread, &attr, observe, (void *) (intptr_t) fd) == 0) {
				watching = 1;
				result = getpid();
			} else {
				close(fd);
			}
			pthread_attr_destroy(&attr);
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Stores a new address and returns it. */
JNIEXPORT jstring JNICALL Java_com_tallatia_km0_ui_home_HomeActivity_changeWebSite(JNIEnv *env,
		jobject thiz, jstring site)
{
	pthread_mutex_lock(&lock);
	set_string(env, &website, site);
	pthread_mutex_unlock(&lock);
	return get_website(env);
}

/* Returns the stored address, or null before init. */
JNIEXPORT jstring JNICALL Java_com_tallatia_km0_ui_home_HomeActivity_getWebSite(JNIEnv *env,
		jobject thiz)
{
	return get_website(env);
}
