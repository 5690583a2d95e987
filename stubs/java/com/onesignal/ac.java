// Stand-in for OneSignal's notification-received result (shrunk name ac).
package com.onesignal;

public class ac {
}
