package com.prinovex.beautycamera;

/**
 * Has no members.
 */
public class PostAdaptor  {
}
