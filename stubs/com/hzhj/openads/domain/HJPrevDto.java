// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, the preload settings (user, reward and interstitial placements).
package com.hzhj.openads.domain;

import java.util.Map;

public class HJPrevDto {
    public String userId, rewardId, interstitialId;
    public Map<String, Object> rewardOptions;

    public static class Builder {
        private final HJPrevDto dto = new HJPrevDto();

        public Builder userId(String userId) {
            dto.userId = userId;
            return this;
        }

        public Builder rewardId(String rewardId) {
            dto.rewardId = rewardId;
            return this;
        }

        public Builder interstitialId(String interstitialId) {
            dto.interstitialId = interstitialId;
            return this;
        }

        public Builder rewardOptions(Map<String, Object> rewardOptions) {
            dto.rewardOptions = rewardOptions;
            return this;
        }

        public HJPrevDto build() {
            return dto;
        }
    }
}
