package com.rd.recorder;

/**
 * One native error number with the result code and message the app reports for it, and the
 * native source line it came from.
 */
class ErrorInfo {
    final int code;
    final int appResult;
    final String message;
    final int line;

    ErrorInfo(int code, int appResult, String message) {
        this(code, appResult, message, 0);
    }

    ErrorInfo(int code, int appResult, String message, int line) {
        this.code = code;
        this.appResult = appResult;
        this.message = message;
        this.line = line;
    }
}
