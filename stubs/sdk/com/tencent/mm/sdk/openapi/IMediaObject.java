// Stand-in of the old WeChat SDK's media object type.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
