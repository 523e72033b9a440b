/*
 * Declares Retrofit endpoints for signing the app in. One posts an AuthenticationRequest as the
 * request body and gets a SimpleResponse. The other sends the credentials and device details as
 * query parameters under a caller-supplied root path and gets a SessionDto. Each method returns an
 * unexecuted Call, so the caller chooses between execute and enqueue.
 */
package com.jaltenix.mc.ed.network.authentication;

import request.AuthenticationRequest;
import app.dto.SessionDto;
import app.dto.SimpleResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime. rootPath is marked encoded, so slashes in it stay
 * as path separators instead of being escaped. Null query values are left out of the URL.
 */
public interface AuthenticationService {

    /** Authentication backend API:
     * POST /api/v1/application/authentication */
    @POST("/api/v1/application/authentication")
    @NotNull
    Call<SimpleResponse> authenticateWithBody(@Body @NotNull AuthenticationRequest authenticationReq);

    /**
     *  Authentication backend API:
     *  GET {rootPath}/application/authentication
     *
     *  Query parameters:
     *  license
     *  userLogin
     *  userPassword
     *  guid
     *  version
     *  type
     *  manufacturer
     *  model
     *  apiLevel
     *  os
     *  locale
     */
    @GET("{rootPath}/application/authentication")
    @NotNull
    Call<SessionDto> authenticate(
            @Path(value = "rootPath", encoded = true) @NotNull final String rootPath,
            @Query("license") @Nullable final String license,
            @Query("userLogin") @Nullable final String userLogin,
            @Query("userPassword") @Nullable final String userPassword,
            @Query("guid") @Nullable final String guid,
            @Query("version") @Nullable final String version,
            @Query("type") @Nullable final String type,
            @Query("manufacturer") @Nullable final String manufacturer,
            @Query("model") @Nullable final String model,
            @Query("apiLevel") final int apiLevel,
            @Query("os") @Nullable final String os,
            @Query("locale") @Nullable final String locale);
}
