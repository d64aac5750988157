// Stand-in for the ByteDance ad SDK class com.bytedance.sdk.openadsdk.PersonalizationPrompt
// (no registry serves it). The app only passes it along; no members are called.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
