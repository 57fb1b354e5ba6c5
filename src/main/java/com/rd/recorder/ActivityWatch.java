/*
 * Records the last moment of activity through touch and, when reconnectIfActive is called,
 * reconnects the recorder and returns 1 if less than 30000 ms have passed, otherwise reports a
 * reconnect timeout and returns 0.
 */
package com.rd.recorder;

class  ActivityWatch {
    private static int            timeoutMs=30000;

    private static long lastActiveTime=0;
    static void touch(){
        lastActiveTime=System.currentTimeMillis();
    }

    static int getTimeout() {
        return timeoutMs;
    }

    static   int   reconnectIfActive(){
        int  act=0;
        if(System.currentTimeMillis()-lastActiveTime<timeoutMs) {
            RecorderManager.reconnect();
            act = 1;
        }else{
            RecorderManager.onReconnectTimeout();
            act=0;
        }
        return  act;
    }

}
