// A stand-in for the Mobile Ads SDK class of this name, which no registry here serves: only the
// members that the app calls. Every load succeeds at once, reported on the main thread, with a
// plain placeholder ad; nothing goes over the network.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
