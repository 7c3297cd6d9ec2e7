/*
 * Nested read-only model of the task-list response. data holds the daily tasks, the daily gold-box
 * counters and the clock-in section; public holds a tips count for each. Field names match the
 * JSON keys in snake_case. Only _public is renamed with @SerializedName, because public is a Java
 * keyword. With no setters, a missing key leaves its field at 0 or null, so callers must
 * null-check nested beans such as data, daily_data or reward before chaining getters.
 */
package com.drameria.kan.home.task.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson bean of the /task/get_list response.
 */
public class TaskEntity {
    private DataBean data;
    @SerializedName("public")
    private PublicBean _public;

    public DataBean getData() {
        return data;
    }

    public PublicBean get_public() {
        return _public;
    }

    public static class DataBean {
        /**
         * The daily tasks and the clock-in data arrive as separate objects, and either can be
         * absent.
         */
        private DailyDataBean daily_data;
        private ClockDataBean clock_data;

        public DailyDataBean getDaily_data() {
            return daily_data;
        }

        public ClockDataBean getClock_data() {
            return clock_data;
        }

        public static class DailyDataBean {
            /**
             * DailyTaskAdapter renders this list directly, so a null here shows zero rows.
             */
            private List<TaskListBean> task_list;
            private SsInfoBean ss_info;

            public List<TaskListBean> getTask_list() {
                return task_list;
            }

            public SsInfoBean getSs_info() {
                return ss_info;
            }

            /**
             * Three counters of the daily section. last_ts is a long, so values beyond the int
             * range of about 2.1 billion are kept whole.
             */
            public static class SsInfoBean {
                private int can_reward_count;
                private int day_reward_count;
                private long last_ts;

                public int getCan_reward_count() {
                    return can_reward_count;
                }

                public int getDay_reward_count() {
                    return day_reward_count;
                }

                public long getLast_ts() {
                    return last_ts;
                }
            }

            public static class TaskListBean {
                private String task_id;
                private String title;
                /**
                 * reward and video_reward have the same shape but are separate types;
                 * DailyTaskAdapter shows only reward.cash.
                 */
                private RewardBean reward;
                private VideoRewardBean video_reward;
                /**
                 * tx_info has two doubles, amount and cash, plus a text desc; each of them is 0 or
                 * null when absent.
                 */
                private TxInfoBean tx_info;

                public String getTask_id() {
                    return task_id;
                }

                public String getTitle() {
                    return title;
                }

                public RewardBean getReward() {
                    return reward;
                }

                public VideoRewardBean getVideo_reward() {
                    return video_reward;
                }

                public TxInfoBean getTx_info() {
                    return tx_info;
                }

                public static class RewardBean {
                    /**
                     * Read from a JSON number into a double, so 0.3 stays 0.3 and an integer like
                     * 1 becomes 1.0.
                     */
                    private double cash;

                    public double getCash() {
                        return cash;
                    }
                }

                public static class VideoRewardBean {
                    private double cash;

                    public double getCash() {
                        return cash;
                    }
                }

                public static class TxInfoBean {
                    private double amount;
                    private double cash;
                    private String desc;

                    public double getAmount() {
                        return amount;
                    }

                    public double getCash() {
                        return cash;
                    }

                    public String getDesc() {
                        return desc;
                    }
                }
            }
        }

        public static class ClockDataBean {
            /**
             * Entries of the clock-in list. Each entry has its own term.clock_in_count, which is
             * separate from the clock_in_count of the section.
             */
            private List<ClockInListBean> clock_in_list;
            /**
             * The same JSON key also appears inside TermBean, but at a different nesting level, so
             * the two values never overwrite each other.
             */
            private int clock_in_count;
            private DayClockInInfoBean day_clock_in_info;

            public List<ClockInListBean> getClock_in_list() {
                return clock_in_list;
            }

            public int getClock_in_count() {
                return clock_in_count;
            }

            public DayClockInInfoBean getDay_clock_in_info() {
                return day_clock_in_info;
            }

            /**
             * value and limit are plain ints that default to 0 when absent.
             */
            public static class DayClockInInfoBean {
                private int value;
                private int limit;

                public int getValue() {
                    return value;
                }

                public int getLimit() {
                    return limit;
                }
            }

            public static class ClockInListBean {
                private String clock_in_id;
                private TermBean term;
                /**
                 * A double, like the other cash fields of this response.
                 */
                private double reward_value;

                public String getClock_in_id() {
                    return clock_in_id;
                }

                public TermBean getTerm() {
                    return term;
                }

                public double getReward_value() {
                    return reward_value;
                }

                public static class TermBean {
                    private int clock_in_count;

                    public int getClock_in_count() {
                        return clock_in_count;
                    }
                }
            }
        }
    }

    /**
     * task and clock_in each carry their own tips_count in a separate type, so the two counts can
     * be read independently.
     */
    public static class PublicBean {
        private TaskBean task;
        private ClockInBean clock_in;

        public TaskBean getTask() {
            return task;
        }

        public ClockInBean getClock_in() {
            return clock_in;
        }

        public static class TaskBean {
            private int tips_count;

            public int getTips_count() {
                return tips_count;
            }
        }

        public static class ClockInBean {
            private int tips_count;

            public int getTips_count() {
                return tips_count;
            }
        }
    }
}
