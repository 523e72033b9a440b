package com.jaltenix.mc.ed.network.authentication;

import request.AuthenticationRequest;
import app.dto.SessionDto;
import app.dto.SimpleResponse;

import j3.l_2;
import j3.m_2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AuthenticationService {

    /** Authentication backend API:
     * POST /api/v1/application/authentication */
    @POST("/api/v1/application/authentication")
    @l_2
    Call<SimpleResponse> authenticateWithBody(@Body @l_2 AuthenticationRequest authenticationReq);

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
    @l_2
    Call<SessionDto> authenticate(
            @Path(value = "rootPath", encoded = true) @l_2 final String rootPath,
            @Query("license") @m_2 final String license,
            @Query("userLogin") @m_2 final String userLogin,
            @Query("userPassword") @m_2 final String userPassword,
            @Query("guid") @m_2 final String guid,
            @Query("version") @m_2 final String version,
            @Query("type") @m_2 final String type,
            @Query("manufacturer") @m_2 final String manufacturer,
            @Query("model") @m_2 final String model,
            @Query("apiLevel") final int apiLevel,
            @Query("os") @m_2 final String os,
            @Query("locale") @m_2 final String locale);
}
