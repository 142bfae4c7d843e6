/*
 * Holds a device's name and address plus key-related byte and hex-string values, all assembled
 * through the nested UserBuilder. The builder starts with preset synInfo, K2, dkinfo and salt
 * values. Each builder setter overwrites one field and returns the builder for chaining. build
 * passes the builder to the private constructor, which copies every field across. After building,
 * only the device name can change.
 */
package com.uq.blelibrary.modle;

/**
 * 功能： 用户类
 * */

    /**
     * 存储用户以及用户设备的相关信息
     */
    public final class UserInfo {
        /** 设备名称 */
        private String deviceName;

        /** 设备地址 */
        private String deviceAddress;

        protected byte[] synInfo;

        protected String K2;

        protected String dkinfo;

        private byte[] salt;

        protected String dk_s;

        /**
         * This copies references, not contents, so arrays given to the builder are the same
         * objects held here.
         */
        private UserInfo(UserBuilder builder) {
            this.deviceName = builder.deviceName;
            this.deviceAddress = builder.deviceAddress;
            this.synInfo = builder.synInfo;
            this.K2 = builder.K2;
            this.dkinfo = builder.dkinfo;
            this.salt = builder.salt;
            this.dk_s = builder.dk_s;
        }

        /**
         * This is the only setter on a built UserInfo; the address and key values stay as the
         * builder left them.
         */
        public void setDeviceName(String bleName){
            this.deviceName = bleName;
        }


        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }

        /**
         * This returns the stored array itself, so a caller that changes it also changes this
         * object; getSalt behaves the same way.
         */
        public byte[] getSynInfo() {
            return synInfo;
        }

        public String getK2() {
            return K2;
        }

        public String getDkinfo() {
            return dkinfo;
        }

        public byte[] getSalt() {
            return salt;
        }

        /**
         * This is null unless the builder's setDK_S was called, because that builder field has no
         * default.
         */
        public String getDk_S() {
            return dk_s;
        }

        /**
         * 用于构建 UserInfo
         */
        public static class UserBuilder {

            private String deviceName;

            private String deviceAddress;

            /**
             * This eight-byte default is kept when setSynInfo is not called.
             */
            protected byte[] synInfo = new byte[]{0x01, 0x00, 0x01, 0x00,
                    0x00, 0x01, (byte) 0xA0, 0x00};

            /**
             * The default is a string of 64 hex digits, used unless setK2 replaces it.
             */
            protected String K2 = "000102030405060708090A0B0C0D0E0F0F0E0D0C0B0A09080706050403020100";

            protected String dkinfo = "00FFFFFFFFFF3230323130373137543137343730305A3230343130373137543137343730305A100000000000000000000000000000018658A9BA44D161F40D692B071B4EE4E41111111111111111111111111111111122222222222222222222222222222222";

            /**
             * The default is 32 zero bytes, kept unless setSalt supplies another array.
             */
            private byte[] salt = new byte[]{0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            protected String dk_s;

            public UserBuilder setSynInfo(byte[] synInfo) {
                this.synInfo = synInfo;
                return this;
            }

            public UserBuilder setK2(String K2) {
                this.K2 = K2;
                return this;
            }

            public UserBuilder setDkinfo(String dkinfo) {
                this.dkinfo = dkinfo;
                return this;
            }

            public UserBuilder setSalt(byte[] salt) {
                this.salt = salt;
                return this;
            }

            public UserBuilder setDK_S(String dk_s) {
                this.dk_s = dk_s;
                return this;
            }

            public UserBuilder deviceAddress(String bleAddress){
                this.deviceAddress = bleAddress;
                return this;
            }

            public UserBuilder deviceName(String bleName){
                this.deviceName = bleName;
                return this;
            }

            /**
             * build can be called more than once. Each call makes a new UserInfo that shares the
             * builder's current references, including its arrays.
             */
            public UserInfo build(){
                return new UserInfo(this);
            }
        }
    }
