// Stand-in for the TopOn ad SDK (com.anythink.core.api): download-confirm details (the stand-in never asks).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
