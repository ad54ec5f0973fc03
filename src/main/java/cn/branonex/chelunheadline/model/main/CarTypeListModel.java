package cn.branonex.chelunheadline.model.main;

/**
 * Reply of CommunityApi.getCarTypes, which no screen in the build reads yet, so it has no fields.
 */
public class CarTypeListModel {
}
