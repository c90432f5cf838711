package com.prinovex.beautycamera;

public class HttpAsyncTask {
}
