// Stand-in for the Facebook Audience Network SDK (ad service): an ad that the listeners report on.
package com.facebook.ads;

public interface Ad {
}
