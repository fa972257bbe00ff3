// Stand-in for the maker's in-house HTTP library (com.base.http): small replacement over OkHttp, not the library.
package com.base.http;

public enum HttpMethod {
    GET, POST
}
