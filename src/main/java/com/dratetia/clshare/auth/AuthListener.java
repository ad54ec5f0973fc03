package com.dratetia.clshare.auth;

import com.dratetia.clshare.share.ShareCallback;

/**
 * The answer of an authorization: the same three outcomes as a share.
 */
public interface AuthListener extends ShareCallback {
}
