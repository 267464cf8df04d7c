-- The host's data: the bills of ar_finarbill in two orgs, waiting in its _DAPW table for the
-- schema's audit, and the run's execution and operation sum logs (id 1).
CREATE TABLE ar_finarbill (id BIGINT PRIMARY KEY, billno VARCHAR(50), org BIGINT);
INSERT INTO ar_finarbill VALUES (101, 'AR-101', 1), (102, 'AR-102', 1), (103, 'AR-103', 1), (201, 'AR-201', 2), (202, 'AR-202', 2);
CREATE TABLE ar_finarbill_DAPW (fsourcebillid BIGINT);
INSERT INTO ar_finarbill_DAPW VALUES (101), (102), (103), (201), (202);
INSERT INTO bos_formmeta VALUES ('ar_finarbill', 'Receivable bill', 'org', 'fi');
INSERT INTO gl_intellexecsumlog VALUES (1, '1', NULL);
INSERT INTO gl_intellopersumlog VALUES (1, '1', NULL, NULL, 0);
