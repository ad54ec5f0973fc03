/*
 * Entry point that other modules reach through the courier under the name "clForum". onApplication
 * caches the user id and sets ForumDraftHelper.version from the server environment. onAppStart
 * fetches promotion settings for four of the codes in Constants.YyCodes. Each request sends the
 * last stored update time for its code, and a successful, non-empty answer saves the new time and
 * data to OperationPrefs. The remaining methods route URIs, start forum screens or build the
 * headline fragment.
 */
package com.dratetia.libraries.clforum.courier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.ContainerActivity;
import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.libraries.clforum.ForumSingleActivity;
import com.dratetia.libraries.clforum.HeadlineFragment;
import com.dratetia.libraries.clforum.SearchActivity;
import com.dratetia.libraries.clforum.api2.PromotionApi;
import com.dratetia.libraries.clforum.common.Constants;
import com.dratetia.libraries.clforum.information.InformationAtlasActivity;
import com.dratetia.libraries.clforum.information.InformationDetailActivity;
import com.dratetia.libraries.clforum.information.InformationMainActivity;
import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.util.UriRouter;
import com.dratetia.libraries.clforum.content.prefs.OperationPrefs;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.DebugLog;

@CourierExported("clForum")
public class ForumCourierServer {

  public void onApplication(String s) {
    // Cached before the client check, so it is set even when the rest of the setup returns early.
    ForumDraftHelper.cachedUid = UserPrefs.getUserId(null);
    AppCourierClient client = Courier.getInstance().createClient(AppCourierClient.class);
    // With no client, ForumDraftHelper.version keeps its previous value.
    if (client == null) {
      DebugLog.e("cannot get proxy of DrateTiaHeadLine, init clForum failed!");
      return;
    }
    Courier.getInstance();
    // Test is checked first, so test maps to 2, pre-publish to 1 and anything else to 0; if both
    // flags were true the result would be 2.
    if (client.isTestEvn()) {
      ForumDraftHelper.version = 2;
    } else if (client.isPrePublishEvn()) {
      ForumDraftHelper.version = 1;
    } else {
      ForumDraftHelper.version = 0;
    }
  }

  public void onAppExit() {

  }

  /**
   * yyCode3 is not requested. The four calls are queued one after another but answer in any order;
   * each touches only its own prefs keys.
   */
  public void onAppStart() {
    PromotionApi promotionApi = ApiFactory.create(PromotionApi.class);
    requestOperation(Constants.YyCodes.yyCode1, promotionApi);
    requestOperation(Constants.YyCodes.yyCode2, promotionApi);
    requestOperation(Constants.YyCodes.yyCode4, promotionApi);
    requestOperation(Constants.YyCodes.yyCode5, promotionApi);
  }

  /**
   * Every code has its own time key and data key; any code other than 1, 2 or 4 falls to the
   * recommend-word keys, which is where yyCode5 lands.
   */
  private void requestOperation(final String yyCode, PromotionApi promotionApi) {
    final Context context = ForumDraftHelper.getCourierClient().getContext();
    // The 0 is always overwritten by one of the branches below.
    long time = 0;
    if (TextUtils.equals(yyCode, Constants.YyCodes.yyCode1)) {
      time = OperationPrefs.getReadTime(context);
    } else if (TextUtils.equals(yyCode, Constants.YyCodes.yyCode2)) {
      time = OperationPrefs.getReadTimeAlt(context);
    } else if(TextUtils.equals(yyCode, Constants.YyCodes.yyCode4)){
      time = OperationPrefs.getDefaultWordTime(context);
    } else {
      time = OperationPrefs.getRecommendWordTime(context);
    }
    // Sends the code with the last saved updated_at for it, so the first run sends whatever
    // OperationPrefs returns when nothing is stored.
    promotionApi.fetchSettings(
      yyCode, time, null)
      .enqueue(new Callback<DataResponse<InfoListResponse>>() {
        @Override
        public void onResponse(Call<DataResponse<InfoListResponse>> call,
                               Response<DataResponse<InfoListResponse>> response) {
          DataResponse<InfoListResponse> body = response.body();
          // Data is stored only when the body and data exist, the code is 0 and the list has at
          // least one entry; otherwise the stored time stays the same, and the next start sends it
          // again.
          if (body != null
            && body.getData() != null
            && body.getCode() == 0
            && body.getData().getList() != null && !body.getData().getList().isEmpty()) {

            if (TextUtils.equals(yyCode, Constants.YyCodes.yyCode1)) {
              // The time and the data come from the same response, so the two stay in step for
              // each code.
              OperationPrefs.saveReadTime(context, body.getData().getUpdated_at());
              OperationPrefs.saveRead(ForumDraftHelper.getCourierClient().getContext(), body.getData());
            } else if (TextUtils.equals(yyCode, Constants.YyCodes.yyCode2)) {
              OperationPrefs.saveReadTimeAlt(context, body.getData().getUpdated_at());
              OperationPrefs.saveRefresh(ForumDraftHelper.getCourierClient().getContext(), body.getData());
            } else if(TextUtils.equals(yyCode, Constants.YyCodes.yyCode4)){
              OperationPrefs.saveDefaultWordTime(context, body.getData().getUpdated_at());
              OperationPrefs.saveDefaultWord(ForumDraftHelper.getCourierClient().getContext(), body.getData());
            } else {
              OperationPrefs.saveRecommendWordTime(context, body.getData().getUpdated_at());
              OperationPrefs.saveRecommendWord(ForumDraftHelper.getCourierClient().getContext(), body.getData());
            }
          }
        }

        // Failures are dropped: prefs are left as they were and the next start repeats the
        // request.
        @Override
        public void onFailure(Call<DataResponse<InfoListResponse>> call, Throwable t) {

        }
      });
  }

  /**
   * Both spellings go through UriRouter.route and return its result unchanged.
   */
  public boolean handleScheme(Context context, Uri uri) {
    return UriRouter.route(context, uri);
  }

  public boolean handleSchema(Context context, Uri uri) {
    return UriRouter.route(context, uri);
  }

  public void enterInformationMainActivity(Context context, String informationId) {
    Intent intent = new Intent(context, InformationMainActivity.class);
    // The screen receives the id under the extra key "id".
    intent.putExtra("id", informationId);
    context.startActivity(intent);
  }

  public Fragment getFragmentHeadline() {
    return HeadlineFragment.newInstance();
  }

  public void enterMyReplyActivity(Context context) {
    ContainerActivity.start(context, 1);
  }

  public void enterReplyMeActivity(Context context) {
    ContainerActivity.start(context, 2);
  }

  public void enterSearchActivity(Context context) {
    SearchActivity.start(context);
  }

  public void enterInformationDetailActivity(Context context, String informationId, String commendId) {
    InformationDetailActivity.start(context, informationId, commendId);
  }

  public void enterForumSingleActivity(Context context, String tieziId, String from) {
    ForumSingleActivity.startByTiezi(context, tieziId, null);
  }

  public void enterInformationAtlasActivity(Context context, String informationId) {
    InformationAtlasActivity.launch(context, informationId);
  }
}
