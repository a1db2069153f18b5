/*
 * Callbacks that report the life cycle of a request: start, completion, cancellation, and success,
 * update, version change or failure, each carrying an AuthToken.
 */
package com.dorvarix.listener;

import com.dorvarix.model.AuthToken;

/**
 * Callback delivering request result status.
 * 
 */
public interface RequestListener {

	void onStart();

	void onComplete();

	void onSuccess(AuthToken response);

	void onUpdate(AuthToken response);

	void onVersionChanged(AuthToken response);

	void onFailure(AuthToken response);

	void onCancel();

}
