// Stand-in for the Tencent open SDK class com.tencent.open.yyb.ShareModel, which no registry
// serves. The app only declares a field of this type and never uses it, so it has no members.
package com.tencent.open.yyb;

public class ShareModel {
}
