/*
 * Declares the callbacks an activation flow reports through: starting, each step and the next
 * step, disconnect, failure with a VKException, and success with a connect result.
 */
package com.auto.lamp.light_running.ble.listener;

import com.uq.blelibrary.common.VkConnectResult;
import com.uq.blelibrary.exception.VKException;

public interface ActivationListener{

	 void starting() ;

	 void startActivation(String step) ;

	 void disConnect() ;

	 void activationStepNext(String nextStep) ;

	 void onFailure(final VKException e) ;

	 void activationSuccess(VkConnectResult vKconnectResult);


}
