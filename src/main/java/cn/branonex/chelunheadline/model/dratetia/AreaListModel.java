package cn.branonex.chelunheadline.model.dratetia;

/**
 * Reply of a CommunityApi call that no screen in the build reads yet, so it has no fields.
 */
public class AreaListModel {
}
