/*
 * Central table of server endpoint addresses for the app. Each public static field holds one full
 * address, and callers read the field directly when they build a request. Almost every entry
 * shares one host and path prefix and differs only in its final action segment. PhotoUrl is the
 * bare host on its own, and pubKey points to a key file over https rather than http. RSAPub posts
 * to pubKey and loads a key from the text it gets back.
 */
package com.zalvilix.doctor.constant;

/**
 * The fields are neither final nor private, so any code can reassign one at runtime, and every
 * later reader then sees the new address. Names follow no single case pattern (pubKey sits beside
 * AppointmentUrl), so check the exact spelling before referencing a field. PhotoUrl has no
 * trailing slash, so a path appended to it must begin with one for the joined address to be well
 * formed.
 */
public class Urls {
    //挂号订单
    public static String AppointmentUrl = "http://www.doctor-service.example/index.php/app/doctor/guahao_order";

    //登录
    public static String Login = "http://www.doctor-service.example/index.php/app/doctor/log";

    //医生中心页
    public static String Center = "http://www.doctor-service.example/index.php/app/doctor/center";

    //地址前缀
    public static String PhotoUrl = "http://www.doctor-service.example";

    //获取医生信息
    public static String DocInfo = "http://www.doctor-service.example/index.php/app/doctor/personal_data";

    //修改个人信息
    public static String ChangeDocInfo = "http://www.doctor-service.example/index.php/app/doctor/change_information";

    //医生端首页左上角未处理订单
    public static String GetOrderNum = "http://www.doctor-service.example/index.php/app/doctor/pre_guahao_order_list";

    //取消订单
    public static String CancelOrder = "http://www.doctor-service.example/index.php/app/doctor/cancel_appoint";

    //确认应约,生成诊疗协议
    public static String ConfirmOrder = "http://www.doctor-service.example/index.php/app/doctor/appoint_ok";

    //确认就诊
    public static String ConfirmCheck = "http://www.doctor-service.example/index.php/app/doctor/sub_check_result";

    //获取公钥
    public static String pubKey = "https://www.doctor-service.example/Public/rsa/pub.key";

    //初次诊断协议
    public static String Diagnosed = "http://www.doctor-service.example/index.php/app/doctor/ill_agreement";

    //医生所管病种列表
    public static String DocIll = "http://www.doctor-service.example/index.php/app/doctor/get_yue_doc_mb_list";

    //病种详情
    public static String IllInfo = "http://www.doctor-service.example/index.php/app/mb/get_yue_mb_info";
    //诊断确认--确定
    public static String ConIll = "http://www.doctor-service.example/index.php/app/doctor/agree_ill";

    //获取大科列表
    public static String AllDep = "http://www.doctor-service.example/index.php/app/mb/get_all_dep_list";

    //获取小科室
    public static String Sdep = "http://www.doctor-service.example/index.php/app/mb/get_sdep_list";

    //长期就诊
    public static String Temp = "http://www.doctor-service.example/index.php/app/doctor/agree_tempory";

    //一次性操作时的连接
    public static String PayTotal = "http://www.doctor-service.example/index.php/app/doctor/pay_agreement";

    //一次性,分期,都使用这个url
    public static String ConPay = "http://www.doctor-service.example/index.php/app/doctor/agree_pay";

    //所有的个人订单
    public static String AllOrder = "http://www.doctor-service.example/index.php/app/doctor/order";

    //已开通的病种
    public static String AppointIll = "http://www.doctor-service.example/index.php/app/doctor/get_doc_app_mb_list";

    //修改密码
    public static String ChangePwd = "http://www.doctor-service.example/index.php/app/doctor/change_pwd";

    //诊所运行简报--我的收入
    public static String AllMoney = "http://www.doctor-service.example/index.php/app/doctor/doc_money";

    //获取银行卡信息
    public static String CardInfo = "http://www.doctor-service.example/index.php/app/doctor/doc_card";

    //添加银行卡
    public static String AddCard = "http://www.doctor-service.example/index.php/app/doctor/doc_add_card";

    //提现
    public static String Withdraw = "http://www.doctor-service.example/index.php/app/doctor/get_money";

    //提现与收入明细
    public static String WdDetail = "http://www.doctor-service.example/index.php/app/doctor/bill_detail";

    //融云通信----获取token
    public static String GetToken = "http://www.doctor-service.example/index.php/app/chat/update_user_token";

    //注册融云id
    public static String RegisterIM = "http://www.doctor-service.example/index.php/app/chat/create_user";

    //保存消息记录
    public static String SaveMessage = "http://www.doctor-service.example/index.php/app/chat/update_user_token";


}
