package com.google.firebase.sessions

/**
 * @property sessionId The Firebase Sessions SDK session's id.
 */
data class FirebaseSessionsData(val sessionId: String?)
