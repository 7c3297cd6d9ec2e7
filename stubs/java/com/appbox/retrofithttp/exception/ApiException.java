// Stand-in for the maker's HTTP library (com.appbox.retrofithttp): a failed request.
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {

    private final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
