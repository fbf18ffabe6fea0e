package com.linecorp.game.authadapter.android.domain;

import com.linecorp.game.network.android.http.domain.ReqBase;

/**
 * Present metadata request of a merge; an empty contentId asks for all metadata.
 */
public class ReqPresentMeta extends ReqBase {

  public String contentId = "";

  public String getContentId() {
    return contentId;
  }
}
