package com.renmelia.etpushsdk;

/**
 * Selects which SDK environment the push SDK accesses.
 */
public enum SdkMode {
	
	/**
	 * SDK mode for Production SDK access.
	 */
	ETPushSDKModeProduction,

	/**
	 * SDK mode for QA1 SDK access.
	 */
	ETPushSDKModeQA1,
	
	/**
	 * SDK mode for QA2 SDK access.
	 */
	ETPushSDKModeQA2, 
	
	ETPushSDKModeSilent
}
