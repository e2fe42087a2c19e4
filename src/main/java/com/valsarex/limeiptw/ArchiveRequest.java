/*
 * Eagerly created shared holder for a single code string. getRndCode returns null until setRndCode
 * is first called, and each later call overwrites the previous value.
 */
package com.valsarex.limeiptw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ArchiveRequest {

	private String rndCode;

	private static final ArchiveRequest ourInstance = new ArchiveRequest();

	public static ArchiveRequest getInstance() {
		return ourInstance;
	}

	private ArchiveRequest() {
		rndCode = null;
	}

	@Nullable
	public String getRndCode() {
		return rndCode;
	}

	public void setRndCode(@NonNull String rndCode) {
		this.rndCode = rndCode;
	}
}
