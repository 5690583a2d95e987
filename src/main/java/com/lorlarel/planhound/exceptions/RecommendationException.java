package com.lorlarel.planhound.exceptions;

/** A recommendations refresh that could not reach the server or read its answer. */
public class RecommendationException extends Exception {

    public RecommendationException(String message, Throwable cause) {
        super(message, cause);
    }
}
