package org.cocos2dx.thirdparty;

/**
 * Plain holder for share parameters; it has no behaviour of its own.
 */
public class ThirdDefine {

    //分享参数
    public static class ShareParam {
        public int nTarget;             //分享平台，ThirdParty.getPlatform 的序号
        public String sTargetURL;       //分享链接
        public boolean bImageOnly;      //只分享图片
        public String sMedia;           //图片路径 (assets/...)
    }
}
