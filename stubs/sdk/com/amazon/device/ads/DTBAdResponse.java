// Stand-in for Amazon Publisher Services' DTBAdResponse: a winning bid (never produced here).
package com.amazon.device.ads;

public class DTBAdResponse {
}
