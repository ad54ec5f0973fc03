package com.dratetia.support.cloperationview;

import a.b.f;
import a.b.t;
import a.b_2;

import com.dratetia.support.network.ServiceConfig;

/**
 * name and group give the two base URLs passed to ApiFactory.
 */
@ServiceConfig(name = "http://app.example/", group = "http://app-test.example/")
interface EntranceIconService {
    @f(a = "entranceIcon/geticon")
    b_2<IconResponse> fetchIcon(@t(a = "iconId") String iconId);

    /**
     * Reported once each time AdDialog shows an ad.
     */
    @f(a = "entranceIcon/report")
    b_2<Void> reportIcon(@t(a = "iconId") String iconId);
}
