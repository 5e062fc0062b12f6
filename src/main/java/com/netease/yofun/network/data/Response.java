/*
 * Empty reply type for pay and event requests, and base of LoginResponse.
 */
package com.netease.yofun.network.data;

public class Response {
}
