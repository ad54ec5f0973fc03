/*
 * Chainable holder for a type code and an extras Bundle. Each setter stores its argument as given,
 * with no checks, and returns this so calls can be chained; the fields stay public.
 */
package com.dratetia.libraries.clforum.param;

import android.os.Bundle;

public class ParamBuilder {
    public int type;
    public Bundle extras;

    public ParamBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public ParamBuilder setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }
}
