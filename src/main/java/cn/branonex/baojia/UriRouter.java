/*
 * Turns an internal link Uri into a screen launch. The host picks a group ("baojia", "main" or
 * "clchexingku"), and the first path segment picks the screen. The second segment, the last
 * segment or query parameters then supply sub-pages and ids. It returns true once it has started
 * something, and false for an unknown host or path or an unusable parameter.
 */
package cn.branonex.baojia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.branonex.baojia.model.CarFilter;
import cn.branonex.baojia.ui.ApplyForLoanActivity;
import cn.branonex.baojia.ui.AskFloorPriceActivity;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.BuyCarCalculatorActivity;
import cn.branonex.baojia.ui.CarInfoMainActivity;
import cn.branonex.baojia.ui.DepreciateActivity;
import cn.branonex.baojia.ui.FindCarActivity;
import cn.branonex.baojia.ui.MyCarCollectionActivity;
import cn.branonex.baojia.ui.ZhihuanActivity;
import cn.branonex.baojia.ui.compare.HotCarFragment;

import java.util.List;

/**
 * Declared abstract and holding only a static method, so it cannot be instantiated directly.
 */
public abstract class UriRouter {

    public static boolean route(Context context, Uri uri) {
        String host = uri.getHost();
        String first = null;
        String last = null;
        String second = null;
        List<String> paths = uri.getPathSegments();
        // For a single segment, first and last are the same; second stays null unless there are
        // two or more. An id is the last segment only when it follows the keywords (else "").
        if (paths != null && paths.size() > 0) {
            first = paths.get(0);
            last = paths.get(paths.size() - 1);

            if (paths.size() > 1) {
                second = paths.get(1);
            }
        }


        // Each branch compares a constant with first, so an empty path leaves first null and
        // matches nothing, and paths.size() is only reached when paths is non-empty.
        if ("baojia".equals(host)) {
            if ("calculator".equals(first)) {
                BuyCarCalculatorActivity.start(context);
                return true;
            } else if ("ranksale".equals(first)) {
                CommonActivity.start(context, HotCarFragment.class.getName(), "热销");
                return true;
            } else if ("depreciate".equals(first)) {
                // "/depreciate/123" passes "123", while "/depreciate" alone passes "".
                DepreciateActivity.start(context, paths.size() > 1 ? last : "","");
                return true;
            } else if ("garage".equals(first)){
                // Only the exact value "true" turns the push flag on; any other value, or a
                // missing parameter, starts the screen with false.
                String check = uri.getQueryParameter("needPush");
                if (TextUtils.equals(check, "true")) {
                    MyCarCollectionActivity.start(context, true);
                }else {
                    MyCarCollectionActivity.start(context, false);
                }
                return  true;
            } else if ("selector".equals(first)) {
                context.startActivity(new Intent(context, FindCarActivity.class));
                return true;

            } else if ("praise".equals(first)) {
                // A "praise" link whose second segment is neither "main" nor "post", or that has
                // no second segment, falls through to false.
                if ("main".equals(second)) {
                    String serialId = uri.getQueryParameter("serialID");
                    BaojiaContainerActivity.startSerialPraise(context, serialId);

                    return true;
                } else if ("post".equals(second)) {
                    String serialId = null;
                    String carId = null;
                    String carName = null;
                    serialId = uri.getQueryParameter("serialID");
                    carId = uri.getQueryParameter("carID");
                    carName = uri.getQueryParameter("carName");
                    // The serial form with serialID is used when carID and carName are both
                    // missing or empty; otherwise the car form is used, even if only one of the
                    // two is present.
                    if (TextUtils.isEmpty(carId) && TextUtils.isEmpty(carName)) {
                        BaojiaContainerActivity.startPostPraiseForSerial(context, serialId, 1002);
                    } else {
                        BaojiaContainerActivity.startPostPraiseForCar(context, carId, carName, 1002);
                    }
                    return true;
                }
            } else if ("features".equals(first)) {
                String tagIndexStr = uri.getQueryParameter("tagIndex");
                try {
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // tagIndex, and the route then returns false without opening anything.
                    int pos = Integer.parseInt(tagIndexStr);
                    BaojiaContainerActivity.startFeatures(context, pos);
                    return true;
                } catch (NumberFormatException e) {
                }

            } else if ("carcompare".equals(first)) {
                if ("list".equals(second)) {
                    BaojiaContainerActivity.startCompareList(context);
                    return true;
                }
            }
        }else if ("main".equals(host)) {
            // Under host "main" only "/baojia" is handled, and it opens the module home, as "open"
            // does under "clchexingku".
            if ("baojia".equals(first)){
                BaojiaContainerActivity.startHome(context);
                return true;
            }
        } else if ("clchexingku".equals(host)) {
            if ("open".equals(first)) {
                BaojiaContainerActivity.startHome(context);
                return true;
            } else if ("car".equals(first)) {
                // For "/car/series/2370" the id passed is "2370", the last segment.
                if ("series".equals(second)) {
                    //车系 某个车主页
                    CarInfoMainActivity.start(context, "", last, "0", "innerLink", new CarFilter());
                    return true;
                } else if ("depreciate".equals(second)) {
                    //车系 保值率
                    BaojiaContainerActivity.startDepreciate(context, last);
                    return true;
                }else if ("style".equals(second)) {
                    //车系 详情
                    BaojiaContainerActivity.startCarStyle(context, last, null, "innerLink");
                    return true;
                }
            }else if ("parameter".equals(first)) {
                if ("series".equals(second)) {
                    BaojiaContainerActivity.startSeriesParameters(context, last, "");
                    return true;
                }
            }else  if ("loan".equals(first)) {
                // "/loan/55" passes "55", while "/loan" alone passes an empty id.
                ApplyForLoanActivity.start(context, paths.size() > 1 ? last : "", "innerLink", null);
                return true;
            }else if ("enquiry".equals(first)) {
                String flag = uri.getQueryParameter("flag");
                // Example ids: "/enquiry/price" and "/enquiry/price/car" both give "", and
                // "/enquiry/price/123" gives "123".
                if ("price".equals(second)) {
                    // A trailing "car" segment, or none after "price", means no car id was given,
                    // so an empty id is passed.
                    String cid = TextUtils.equals(last,"car") || paths.size() < 3 ? "" : last;
                    // flag "1" opens AskFloorPriceActivity with 1004 and "2" opens
                    // ZhihuanActivity; any other flag, including none, opens AskFloorPriceActivity
                    // with 1000.
                    if (TextUtils.equals(flag, "1")) {
                        AskFloorPriceActivity.startWithCar(context, cid, 1004, 1, "innerLink", 0);
                        return true;
                    }else if (TextUtils.equals(flag, "2")) {
                        ZhihuanActivity.start(context, cid, "innerLink", 0);
                        return true;
                    }else{
                        AskFloorPriceActivity.startWithCar(context, cid, 1000, 1, "innerLink", 0);
                        return true;
                    }
                }
            }

        }
        return false;
    }
    
}
