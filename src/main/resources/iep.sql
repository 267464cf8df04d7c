-- The module's tables. Rows of the sum logs are created by the caller of the batch service.
CREATE TABLE IF NOT EXISTS iep_businesstask (id BIGINT AUTO_INCREMENT PRIMARY KEY, business VARCHAR(100), entityid BIGINT);
CREATE TABLE IF NOT EXISTS gl_intellexecdetaillog (id BIGINT AUTO_INCREMENT PRIMARY KEY, schemaid BIGINT, business VARCHAR(100),
    oper VARCHAR(100), execdate TIMESTAMP, billid BIGINT, status VARCHAR(1), opersumlogid BIGINT, billcount INT,
    msg VARCHAR, billno VARCHAR(100), traceid VARCHAR(64));
CREATE TABLE IF NOT EXISTS gl_intellexecsumlog (id BIGINT PRIMARY KEY, status VARCHAR(1), enddate TIMESTAMP);
CREATE TABLE IF NOT EXISTS gl_intellopersumlog (id BIGINT PRIMARY KEY, status VARCHAR(1), enddate TIMESTAMP, msg VARCHAR,
    billcount INT DEFAULT 0);
